/*
 * Earphone variant of the after-close-success step. All behaviour is inherited; the only override
 * returns the simple class name as the task name and ignores the argument.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.earphone;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOnCloseSuccessExecutorTask;

/**
 * 耳机在关闭成功之后的操作Task
 */
public class EarphoneOnCloseSuccessExecutorTask extends AOnCloseSuccessExecutorTask {

    public EarphoneOnCloseSuccessExecutorTask(AccessoryCloseBean inParams) {
        super(inParams);
    }

    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }
}
