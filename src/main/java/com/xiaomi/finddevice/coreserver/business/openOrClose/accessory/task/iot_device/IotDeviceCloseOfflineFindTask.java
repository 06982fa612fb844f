/*
 * Offline close-find step for IoT devices. It behaves exactly as the inherited offline close task,
 * with the task name fixed to the class's simple name.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.iot_device;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACloseAccessoryOfflineFindTask;

/**
 * 类 <code>IotDeviceCloseOfflineFindTask</code>.
 * <p>描述: IOT设备离线关闭防丢任务</p>
 */
public class IotDeviceCloseOfflineFindTask extends ACloseAccessoryOfflineFindTask {
    private static final String TAG = "CloseAccessoryOperation_IotDeviceCloseOfflineFindTask";

    public IotDeviceCloseOfflineFindTask(AccessoryCloseBean inParams) {
        super(inParams);
    }

    /**
     * The argument is unused; the simple class name is returned instead.
     */
    @Override
    public String setTaskName(String taskName) {
        return this.getClass().getSimpleName();
    }
}
