/*
 * Earphone variant of the after-open-success step. Behaviour comes from the parent, and the only
 * override returns the simple class name as the task name, ignoring the argument it is given.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.earphone;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOnOpenSuccessExecutorTask;

/**
 * 耳机在开启成功之后的操作Task
 */
public class EarphoneOnOpenSuccessExecutorTask extends AOnOpenSuccessExecutorTask {
    private static final String TAG = "OpenAccessoryOperation_EarphoneOnSuccessExecutorTask";

    private final AccessoryOpenBean mParams;

    public EarphoneOnOpenSuccessExecutorTask(AccessoryOpenBean inParams) {
        super(inParams);
        mParams = inParams;
    }

    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }
}
