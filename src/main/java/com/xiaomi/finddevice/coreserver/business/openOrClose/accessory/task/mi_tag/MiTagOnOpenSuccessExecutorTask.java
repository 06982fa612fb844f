/*
 * After-open executor for a MiTag that inherits its behaviour from AOnOpenSuccessExecutorTask. It
 * forwards the AccessoryOpenBean to the parent constructor and names itself by its class.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_tag;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOnOpenSuccessExecutorTask;

/**
 * 打开小米标签开启后上报任务实现
 */
public class MiTagOnOpenSuccessExecutorTask extends AOnOpenSuccessExecutorTask {


    private static final String TAG = "MiTagOnOpenSuccessExecutorTask";


    public MiTagOnOpenSuccessExecutorTask(AccessoryOpenBean inParams) {
        super(inParams);
    }

    /**
     * Returns the runtime simple class name; the argument is not read.
     */
    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }
}
