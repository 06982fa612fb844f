/*
 * Child-watch close-condition check step that decides whether the close flow should start, relying
 * entirely on the inherited checks and overriding only the task name.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.child_watch;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACheckAccessoryCloseConditionTask;

/**
 * 关闭寻回事情：检查是否需要启动关闭流程
 */
public class ChildWatchCheckCloseConditionTask extends ACheckAccessoryCloseConditionTask {
    private static final String TAG = "CloseAccessoryOperation_ChildWatchCheckCloseConditionTask";

    public ChildWatchCheckCloseConditionTask(AccessoryCloseBean inParams) {
        super(inParams);
    }

    /**
     * Returns the runtime class's simple name and ignores the argument passed in.
     */
    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }
}
