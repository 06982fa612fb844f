/*
 * Airpods close-condition check step that inherits every check from its base class and overrides
 * only the task name.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.apple_airpods;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACheckAccessoryCloseConditionTask;

public class AirpodsCheckCloseConditionTask extends ACheckAccessoryCloseConditionTask {


    public AirpodsCheckCloseConditionTask(AccessoryCloseBean inParams) {
        super(inParams);
    }

    /**
     * Ignores the argument and returns the runtime class's simple name, so each subclass reports
     * its own name.
     */
    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }

}
