/*
 * Open-success step for IoT devices. It keeps the inherited success handling on the open bean as
 * is and pins the task name to the simple class name.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.iot_device;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOnOpenSuccessExecutorTask;

/**
 * 类 <code>IotDeviceOnOpenSuccessExecutorTask</code>.
 * <p>描述: IOT设备成功打开防丢任务</p>
 */
public class IotDeviceOnOpenSuccessExecutorTask extends AOnOpenSuccessExecutorTask {

    private static final String TAG = "OpenAccessoryOperation_IotDeviceOnOpenSuccessExecutorTask";

    public IotDeviceOnOpenSuccessExecutorTask(AccessoryOpenBean inParams) {
        super(inParams);
    }

    /**
     * Whatever is passed in is dropped; the class's simple name is returned.
     */
    @Override
    public String setTaskName(String taskName) {
        return this.getClass().getSimpleName();
    }
}
