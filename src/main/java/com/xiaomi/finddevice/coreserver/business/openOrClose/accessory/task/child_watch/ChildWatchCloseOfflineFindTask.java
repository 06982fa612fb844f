/*
 * Child-watch offline close step; the inherited offline close logic runs unchanged, and this class
 * contributes only its task name.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.child_watch;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACloseAccessoryOfflineFindTask;

/**
 * 关闭寻回，离线寻回关闭
 */
public class ChildWatchCloseOfflineFindTask extends ACloseAccessoryOfflineFindTask {
    private static final String TAG = "CloseAccessoryOperation_ChildWatchCloseOfflineFindTask";

    public ChildWatchCloseOfflineFindTask(AccessoryCloseBean inParams) {
        super(inParams);
    }

    /**
     * Returns the runtime class's simple name; the passed-in name is discarded.
     */
    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }
}
