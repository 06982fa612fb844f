/*
 * Supplies the watch close-condition check by reusing the inherited check unchanged; the subclass
 * only fixes the task name.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_lry_watch;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACheckAccessoryCloseConditionTask;

public class LryWatchCheckCloseConditionTask extends ACheckAccessoryCloseConditionTask {
    public static final String TAG = "CloseAccessoryOperation_MiTagCheckCloseConditionTask";

    public LryWatchCheckCloseConditionTask(AccessoryCloseBean inParams) {
        super(inParams);
    }

    @Override
    public String setTaskName(String taskName) {
        // The taskName argument is ignored and the runtime simple class name is returned instead.
        return getClass().getSimpleName();
    }
}
