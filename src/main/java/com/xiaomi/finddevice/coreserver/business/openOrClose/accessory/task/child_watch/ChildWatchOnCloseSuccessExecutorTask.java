/*
 * Child-watch step run after a successful close; the base class does the work, and only the task
 * name is overridden.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.child_watch;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOnCloseSuccessExecutorTask;

public class ChildWatchOnCloseSuccessExecutorTask extends AOnCloseSuccessExecutorTask {
    private static final String TAG = "CloseAccessoryOperation_ChildWatchOnCloseSuccessExecutorTask";

    public ChildWatchOnCloseSuccessExecutorTask(AccessoryCloseBean params) {
        super(params);
    }

    /**
     * Returns the runtime class's simple name and ignores the argument.
     */
    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }
}
