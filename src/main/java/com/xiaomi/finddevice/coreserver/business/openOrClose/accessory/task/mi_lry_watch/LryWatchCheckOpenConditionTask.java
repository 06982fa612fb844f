/*
 * Reuses the inherited open-condition check unchanged for the watch and only fixes the task name.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_lry_watch;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACheckAccessoryOpenConditionTask;

public class LryWatchCheckOpenConditionTask extends ACheckAccessoryOpenConditionTask {
    public LryWatchCheckOpenConditionTask(AccessoryOpenBean inParams) {
        super(inParams);
    }

    @Override
    public String setTaskName(String taskName) {
        // The argument is ignored; the runtime simple class name is returned.
        return getClass().getSimpleName();
    }
}
