/*
 * Runs the follow-up work after an accessory open succeeds. The AccessoryOpenBean is handed to the
 * OpenSuccessManager singleton twice, first for data handling and then for UI handling, and the
 * step order guarantees data comes first. onFinish passes the bean to doFinish.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task;

import com.xiaomi.finddevice.coreserver.StepTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.interceptor.OpenSuccessManager;

public abstract class AOnOpenSuccessExecutorTask extends StepTask {

    private final AccessoryOpenBean mParams;

    public AOnOpenSuccessExecutorTask(AccessoryOpenBean params) {
        super(params);
        this.mParams = params;
    }

    /**
     * null starts at UPDATE_DATA, then UPDATE_UI, and returning null ends the task. Any other step
     * throws.
     */
    @Override
    public RunTaskStep runTaskAtStep(RunTaskStep currentStep) throws TaskException {
        if (null == currentStep) {
            return AOnSuccessExecutorTaskStep.UPDATE_DATA;
        }

        if (AOnSuccessExecutorTaskStep.UPDATE_DATA == currentStep) {
            updateData();
            return AOnSuccessExecutorTaskStep.UPDATE_UI;

        } else if (AOnSuccessExecutorTaskStep.UPDATE_UI == currentStep) {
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

    /**
     * The dispatch sees the same bean instance that is later passed to doFinish.
     */
    public void updateData() {
        OpenSuccessManager.getInstance().dispatchHandleData(mParams);
    }

    public void updateUI() {
        OpenSuccessManager.getInstance().dispatchHandleUI(mParams);
    }

    public static class AOnSuccessExecutorTaskStep extends RunTaskStep {

        public static final AOnSuccessExecutorTaskStep UPDATE_DATA = new AOnSuccessExecutorTaskStep("UPDATE_DATA");

        public static final AOnSuccessExecutorTaskStep UPDATE_UI = new AOnSuccessExecutorTaskStep("UPDATE_UI");

        public AOnSuccessExecutorTaskStep(String step) {
            super(step);
        }
    }
}
