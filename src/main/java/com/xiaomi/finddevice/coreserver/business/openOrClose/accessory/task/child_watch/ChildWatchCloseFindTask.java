/*
 * Child-watch close-find step: it keeps the inherited close flow but answers the base's
 * send-decision with false, so per the class note no close command is sent.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.child_watch;

import com.xiaomi.finddevice.coreserver.StepTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACloseAccessoryFindTask;

/**
 * 关闭寻回，不发送关闭命令
 */
public class ChildWatchCloseFindTask extends ACloseAccessoryFindTask {
    private static final String TAG = "CloseAccessoryOperation_ChildWatchCloseFindTask";

    public ChildWatchCloseFindTask(AccessoryCloseBean inParams) {
        super(inParams);
    }

    /**
     * Always false, independent of parameters; the declared TaskException is never raised here.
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
