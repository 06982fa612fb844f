/*
 * Airpods close-find step that keeps the inherited close flow but answers the base's send-decision
 * with false, matching the class note that no close command is sent.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.apple_airpods;

import com.xiaomi.finddevice.coreserver.StepTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACloseAccessoryFindTask;

/**
 * 关闭寻回，不发送关闭命令
 */
public class AirpodsCloseFindTask extends ACloseAccessoryFindTask {

    public AirpodsCloseFindTask(AccessoryCloseBean inParams) {
        super(inParams);
    }

    /**
     * Constant false regardless of input; the declared TaskException is never thrown here.
     */
    @Override
    public boolean needSendCloseCmd() throws StepTask.TaskException {
        return false;
    }

    /**
     * Returns the class's simple name and ignores the argument.
     */
    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }

}
