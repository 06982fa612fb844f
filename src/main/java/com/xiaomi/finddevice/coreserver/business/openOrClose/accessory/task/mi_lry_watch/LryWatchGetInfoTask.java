/*
 * Fetches accessory info for a watch, but only for devices that support the new find spec, and
 * then applies the inherited get conditions.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_lry_watch;

import com.xiaomi.finddevice.coreserver.StepTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AGetAccessoryInfoTask;

public class LryWatchGetInfoTask  extends AGetAccessoryInfoTask {
    private final AccessoryOpenBean mParams;

    public LryWatchGetInfoTask(AccessoryOpenBean inParams){
        super(inParams);
        this.mParams = inParams;
    }
    @Override
    public void checkGetConditions() throws TaskException{
        // This runs before the inherited conditions, so a device without new-find support has the
        // task broken with an IllegalStateException ahead of the base checks.
        if (!mParams.getIsSupportNewFind()) {
            StepTask.breakTaskByException(new IllegalStateException("not support new find spec, abort task"));
        }
        super.checkGetConditions();
    }

    @Override
    public String setTaskName(String taskName) {
        return this.getClass().getSimpleName();
    }
}
