/*
 * Airpods open-find step that keeps the inherited flow but reports its send-command conditions as
 * unmet, so per the class note no command is sent on creation.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.apple_airpods;

import com.xiaomi.finddevice.coreserver.StepTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOpenAccessoryFindTask;

/**
 * 创建寻回，不满足发送命令的条件
 */
public class AirpodsOpenFindTask extends AOpenAccessoryFindTask {

    public AirpodsOpenFindTask(AccessoryOpenBean inParams) {
        super(inParams);
    }

    /**
     * Constant false on every call; the declared TaskException is never thrown by this override.
     */
    @Override
    public boolean checkSendCmdConditions() throws StepTask.TaskException {
        return false;
    }

    /**
     * Returns the class's simple name and discards the argument.
     */
    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }
}
