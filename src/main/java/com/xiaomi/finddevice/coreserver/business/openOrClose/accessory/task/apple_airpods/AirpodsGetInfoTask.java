/*
 * Airpods info step that uses the base info retrieval unchanged and overrides only the task name.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.apple_airpods;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AGetAccessoryInfoTask;

public class AirpodsGetInfoTask extends AGetAccessoryInfoTask {

    public AirpodsGetInfoTask(AccessoryOpenBean inParams) {
        super(inParams);
    }

    /**
     * Returns an empty name and ignores the argument.
     */
    @Override
    public String setTaskName(String taskName) {
        return "";
    }
}
