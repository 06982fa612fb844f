/*
 * Child-watch open-condition check step that decides whether the open flow should start, with all
 * checks inherited and only the task name overridden.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.child_watch;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACheckAccessoryOpenConditionTask;

/**
 * 开启寻回事情：检查是否需要启动开启流程
 */
public class ChildWatchCheckOpenConditionTask extends ACheckAccessoryOpenConditionTask {
    private static final String TAG = "OpenAccessoryOperation_ChildWatchCheckOpenConditionTask";

    public ChildWatchCheckOpenConditionTask(AccessoryOpenBean inParams) {
        super(inParams);
    }

    /**
     * Returns the runtime class's simple name; the argument is not used.
     */
    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }
}
