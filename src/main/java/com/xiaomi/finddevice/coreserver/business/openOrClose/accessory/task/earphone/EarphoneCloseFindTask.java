/*
 * Decides whether closing find for an earphone must send a close command. It returns false when
 * the bean says new find is not supported, when the device is in full mode under a sub account,
 * when it is in legacy or lite mode, or when any of these checks throws. Only when none of these
 * applies does it defer to the parent's decision.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.earphone;

import com.xiaomi.finddevice.coreserver.StepTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACloseAccessoryFindTask;

import app.proxy.Logger;

public class EarphoneCloseFindTask extends ACloseAccessoryFindTask {


    private static final String TAG = "CloseAccessoryOperation_EarphoneCloseFindTask";

    private final AccessoryCloseBean mParams;

    public EarphoneCloseFindTask(AccessoryCloseBean inParams) {
        super(inParams);
        mParams = inParams;
    }


    @Override
    public boolean needSendCloseCmd() throws StepTask.TaskException {
        try {
            if (!mParams.getIsSupportNewFind()) {
                return false;
            }
            // 如果是full模式，并且是子账号，则不需要发送关闭命令
            if (device.getAccessoryDeviceInfo().isFullMode() && device.getAccessoryDeviceInfo().getMiEarphonesInfo().isSubAccount()) {
                Logger.info(TAG, "earphone findAccountRole is full and is subAccount ,not need send close cmd");
                return false;
            }
            // 如果是legacy或者lite模式，则不需要发送关闭命令
            if (device.getAccessoryDeviceInfo().isLegacyMode() || device.getAccessoryDeviceInfo().isLiteMode()) {
                Logger.info(TAG, "earphone findMode is isLegacyMode or isLiteMode , not need send close cmd");
                return false;
            }
        } catch (Exception e) {
            Logger.error(TAG, "check earphone close find cmd failed, abort task : " + e.getMessage());
            return false;
        }
        return super.needSendCloseCmd();
    }

    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }

}
