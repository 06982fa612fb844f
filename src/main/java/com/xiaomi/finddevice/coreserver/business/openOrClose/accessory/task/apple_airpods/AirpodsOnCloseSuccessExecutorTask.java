/*
 * Airpods step run after a successful close; the inherited logic is used as is, with only the task
 * name overridden.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.apple_airpods;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOnCloseSuccessExecutorTask;

public class AirpodsOnCloseSuccessExecutorTask extends AOnCloseSuccessExecutorTask {

    public AirpodsOnCloseSuccessExecutorTask(AccessoryCloseBean inParams) {
        super(inParams);
    }

    /**
     * Returns an empty name rather than the class name; the argument is unused.
     */
    @Override
    public String setTaskName(String taskName) {
        return "";
    }
}
