/*
 * Offline-find opening task for a MiTag. Behaviour comes from AOpenAccessoryOfflineFindTask; the
 * subclass only forwards the AccessoryOpenBean and reports its own class name as the task name.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_tag;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOpenAccessoryOfflineFindTask;

/**
 * 小米标签离线查找任务实现
 */
public class MiTagOpenOfflineFindTask extends AOpenAccessoryOfflineFindTask {

    private static final String TAG = "OpenAccessoryOperation_MiTagOpenOfflineFindTask";

    public MiTagOpenOfflineFindTask(AccessoryOpenBean inParams) {
        super(inParams);
    }

    /**
     * Returns getClass().getSimpleName(), so the passed taskName has no effect.
     */
    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }
}
