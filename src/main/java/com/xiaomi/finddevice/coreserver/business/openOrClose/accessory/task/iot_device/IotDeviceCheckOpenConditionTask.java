/*
 * Open-condition check for an IoT device. It keeps the parent's checks on the shared open bean and
 * only fixes the task name to the class's simple name.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.iot_device;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACheckAccessoryOpenConditionTask;

/**
 * 类 <code>IotDeviceCheckOpenConditionTask</code>.
 * <p>描述: IOT设备打开防丢检查打开条件任务</p>
 */
public class IotDeviceCheckOpenConditionTask extends ACheckAccessoryOpenConditionTask {
    private static final String TAG = "OpenAccessoryOperation_IotDeviceCheckOpenConditionTask";

    public IotDeviceCheckOpenConditionTask(AccessoryOpenBean inParams) {
        super(inParams);
    }

    /**
     * Whatever name is passed in is discarded; the result is always the simple class name.
     */
    @Override
    public String setTaskName(String taskName) {
        return this.getClass().getSimpleName();
    }
}
