/*
 * Reuses the inherited offline-find close task unchanged for the watch and only fixes the task
 * name.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_lry_watch;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACloseAccessoryOfflineFindTask;

public class LryWatchCloseOfflineFindTask extends ACloseAccessoryOfflineFindTask {
    public LryWatchCloseOfflineFindTask(AccessoryCloseBean inParams) {
        super(inParams);
    }

    @Override
    public String setTaskName(String taskName) {
        // The argument is ignored; the runtime simple class name is returned.
        return getClass().getSimpleName();
    }
}
