/*
 * Offline-find close task for the MiTag accessory. Its behaviour is inherited from
 * ACloseAccessoryOfflineFindTask; it adds only a constructor and a task name.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_tag;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACloseAccessoryOfflineFindTask;

/**
 * 小米标签离线查找任务实现
 */
public class MiTagCloseOfflineFindTask extends ACloseAccessoryOfflineFindTask {

    public MiTagCloseOfflineFindTask(AccessoryCloseBean inParams) {
        super(inParams);
    }

    /**
     * Returns the runtime simple class name and ignores the passed taskName.
     */
    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }
}
