/*
 * Info-fetch step in the IoT device open flow. It delegates entirely to the parent and only
 * overrides the task name with the simple class name.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.iot_device;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AGetAccessoryInfoTask;

/**
 * 类 <code>IotDeviceGetInfoTask</code>.
 * <p>描述: IOT设备获取设备信息任务</p>
 */
public class IotDeviceGetInfoTask extends AGetAccessoryInfoTask {
    private static final String TAG = "OpenAccessoryOperation_IotDeviceGetInfoTask";

    public IotDeviceGetInfoTask(AccessoryOpenBean inParams) {
        super(inParams);
    }

    /**
     * The passed name has no effect; the simple class name is returned.
     */
    @Override
    public String setTaskName(String taskName) {
        return this.getClass().getSimpleName();
    }
}
