/*
 * Close-success step for IoT devices. It runs the inherited success handling on the close bean
 * unchanged and fixes the task name to the class's simple name.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.iot_device;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOnCloseSuccessExecutorTask;

/**
 * 类 <code>IotDeviceOnCloseSuccessExecutorTask</code>.
 * <p>描述: IOT设备成功关闭防丢任务</p>
 */
public class IotDeviceOnCloseSuccessExecutorTask extends AOnCloseSuccessExecutorTask {

    private static final String TAG = "OpenAccessoryOperation_IotDeviceOnCloseSuccessExecutorTask";

    public IotDeviceOnCloseSuccessExecutorTask(AccessoryCloseBean inParams) {
        super(inParams);
    }

    /**
     * The parameter is ignored and the simple class name is reported as the name.
     */
    @Override
    public String setTaskName(String taskName) {
        return this.getClass().getSimpleName();
    }
}
