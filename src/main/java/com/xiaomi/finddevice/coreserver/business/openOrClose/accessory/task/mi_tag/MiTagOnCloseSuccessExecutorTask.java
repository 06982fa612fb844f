/*
 * Runs the shared close-success work of AOnCloseSuccessExecutorTask for a MiTag. It only forwards
 * the AccessoryCloseBean and reports its class name as the task name.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_tag;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOnCloseSuccessExecutorTask;

/**
 * 小米标签beacon关闭成功上报
 */
public class MiTagOnCloseSuccessExecutorTask extends AOnCloseSuccessExecutorTask {

    public MiTagOnCloseSuccessExecutorTask(AccessoryCloseBean inParams) {
        super(inParams);
    }

    /**
     * taskName is ignored; the simple class name is returned instead.
     */
    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }
}
