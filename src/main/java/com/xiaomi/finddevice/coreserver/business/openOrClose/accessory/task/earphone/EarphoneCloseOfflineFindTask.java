/*
 * Earphone variant of closing offline find. It runs the parent's close command, then records
 * through BleHeadsetUtils that offline find is off for this MAC.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.earphone;

import com.xiaomi.finddevice.coreserver.StepTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACloseAccessoryOfflineFindTask;

import app.bluetooth.BleHeadsetUtils;

/**
 * 处理在线关闭离线查找task
 * <br> 执行关闭离线查找的cmd
 */
public class EarphoneCloseOfflineFindTask extends ACloseAccessoryOfflineFindTask {

    private static final String TAG = "CloseAccessoryOperation_EarphoneCloseOfflineFindTask";

    private AccessoryCloseBean mParams;

    public EarphoneCloseOfflineFindTask(AccessoryCloseBean inParams) {
        super(inParams);
        mParams = inParams;
    }

    @Override
    public void sendCloseFindCommand() throws StepTask.TaskException {
        super.sendCloseFindCommand();
        // The status is written only when the parent call returns without throwing and the bean
        // holds a close response; a null response leaves the stored status unchanged.
        if (mParams.getCloseOfflineAccessoryResponse() != null) {
            BleHeadsetUtils.putOfflineFindStatus(mParams.getMac(), false);
        }
    }

    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }
}
