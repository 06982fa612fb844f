/*
 * Airpods open-condition check step: all checking is inherited from the base, and only the task
 * name is supplied here.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.apple_airpods;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACheckAccessoryOpenConditionTask;

public class AirpodsCheckOpenConditionTask extends ACheckAccessoryOpenConditionTask {

    public AirpodsCheckOpenConditionTask(AccessoryOpenBean inParams) {
        super(inParams);
    }

    /**
     * Returns the runtime class's simple name and discards the passed-in name.
     */
    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }
}
