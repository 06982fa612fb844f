/*
 * Airpods offline open step; the base class does all the work, and only the task name is
 * overridden here.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.apple_airpods;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOpenAccessoryOfflineFindTask;

/**
 * 创建寻回，离线寻回创建
 */
public class AirpodsOpenOfflineFindTask extends AOpenAccessoryOfflineFindTask {

    public AirpodsOpenOfflineFindTask(AccessoryOpenBean inParams) {
        super(inParams);
    }

    /**
     * Returns an empty name regardless of the argument, unlike siblings that use their class name.
     */
    @Override
    public String setTaskName(String taskName) {
        return "";
    }

}
