package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.iot_device;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOpenAccessoryOfflineFindTask;

/**
 * 类 <code>IotDeviceOpenOfflineFindTask</code>.
 * <p>描述: IOT设备离线开启防丢任务</p>
 */
public class IotDeviceOpenOfflineFindTask extends AOpenAccessoryOfflineFindTask {

    private static final String TAG = "OpenAccessoryOperation_IotDeviceOpenOfflineFindTask";

    public IotDeviceOpenOfflineFindTask(AccessoryOpenBean inParams) {
        super(inParams);
    }

    /**
     * The argument is ignored; this step always reports its name as IotDeviceOpenOfflineFindTask,
     * the simple class name, whatever value is passed in.
     */
    @Override
    public String setTaskName(String taskName) {
        return this.getClass().getSimpleName();
    }
}
