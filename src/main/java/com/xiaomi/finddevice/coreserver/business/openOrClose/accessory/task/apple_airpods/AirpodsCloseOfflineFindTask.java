/*
 * Airpods offline close step; all behaviour comes from the base class, and only the task name is
 * overridden.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.apple_airpods;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACloseAccessoryOfflineFindTask;

/**
 * 关闭寻回，离线寻回关闭
 */
public class AirpodsCloseOfflineFindTask extends ACloseAccessoryOfflineFindTask {

    public AirpodsCloseOfflineFindTask(AccessoryCloseBean inParams) {
        super(inParams);
    }

    /**
     * Returns an empty name whatever is passed, unlike sibling tasks that return their class name.
     */
    @Override
    public String setTaskName(String taskName) {
        return "";
    }

}
