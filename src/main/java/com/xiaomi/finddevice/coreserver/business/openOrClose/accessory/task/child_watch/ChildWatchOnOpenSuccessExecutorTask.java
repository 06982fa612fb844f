/*
 * Child-watch step run after a successful open; all logic is inherited, and only the task name is
 * supplied here.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.child_watch;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOnOpenSuccessExecutorTask;

public class ChildWatchOnOpenSuccessExecutorTask extends AOnOpenSuccessExecutorTask {
    private static final String TAG = "OpenAccessoryOperation_ChildWatchOnOpenSuccessExecutorTask";

    public ChildWatchOnOpenSuccessExecutorTask(AccessoryOpenBean inParams) {
        super(inParams);
    }

    /**
     * Returns the runtime class's simple name; the argument is unused.
     */
    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }
}
