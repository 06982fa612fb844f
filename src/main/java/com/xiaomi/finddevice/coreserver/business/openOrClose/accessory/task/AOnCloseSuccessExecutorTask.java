/*
 * Runs the follow-up work after an accessory close succeeds, as UPDATE_DATA then UPDATE_UI. The
 * data step asks DeviceListBusiness to refresh its list if it is in front. For a
 * close-accessory-find operation only, it also deletes the stored broadcasts for the bean's fid.
 * The UI step is an empty hook, and onFinish passes the bean to doFinish.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task;

import com.xiaomi.finddevice.coreserver.StepTask;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOperation;

import ble.broadcast.BroadcastDeviceStateManager;

import app.proxy.Logger;

public abstract class AOnCloseSuccessExecutorTask extends StepTask {

    private static final String TAG = "CloseAccessoryOperation_AOnCloseSuccessExecutorTask";
    private final AccessoryCloseBean mParams;

    public AOnCloseSuccessExecutorTask(AccessoryCloseBean params) {
        super(params);
        this.mParams = params;
    }

    @Override
    public RunTaskStep runTaskAtStep(RunTaskStep currentStep) throws TaskException {
        if (null == currentStep) {
            return AOnCloseSuccessExecutorTaskStep.UPDATE_DATA;
        }

        // Steps are matched with equals here, while the other tasks in this package compare with
        // ==.
        if (currentStep.equals(AOnCloseSuccessExecutorTaskStep.UPDATE_DATA)) {
            updateData();
            return AOnCloseSuccessExecutorTaskStep.UPDATE_UI;
        } else if (currentStep.equals(AOnCloseSuccessExecutorTaskStep.UPDATE_UI)) {
            updateUI();
            return null;
        } else {
            throw new IllegalStateException("should not reach here");
        }

    }

    @Override
    public void onFinish() {
        doFinish(mParams);
    }

    public void updateData() {
        DeviceListBusiness.getInstance().updateListIfInFront();
        // Other operations in the bean leave the broadcasts for this fid in place.
        if (AccessoryOperation.CLOSE_ACCESSORY_FIND == mParams.getAccessoryOperation()) {
            Logger.i(TAG, "deleteBroadcastsByFid: " + mParams.getFid());
            BroadcastDeviceStateManager.getInstance().deleteBroadcastsByFid(mParams.getFid());
        }
    }

    /**
     * Empty by default; subclasses add UI work, which runs after updateData.
     */
    public void updateUI() {}

    public static class AOnCloseSuccessExecutorTaskStep extends RunTaskStep {

        public static final AOnCloseSuccessExecutorTaskStep UPDATE_DATA = new AOnCloseSuccessExecutorTaskStep("UPDATE_DATA");

        public static final AOnCloseSuccessExecutorTaskStep UPDATE_UI = new AOnCloseSuccessExecutorTaskStep("UPDATE_UI");

        public AOnCloseSuccessExecutorTaskStep(String step) {
            super(step);
        }
    }
}
