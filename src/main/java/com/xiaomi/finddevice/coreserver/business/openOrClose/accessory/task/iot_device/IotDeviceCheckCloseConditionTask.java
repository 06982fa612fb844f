/*
 * Close-condition check for an IoT device. It runs the inherited check on the shared close bean
 * unchanged and only pins its task name to the class's simple name.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.iot_device;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACheckAccessoryCloseConditionTask;

/**
 * 类 <code>IotDeviceCheckCloseConditionTask</code>.
 * <p>描述: IOT设备关闭防丢检查关闭条件任务</p>
 */
public class IotDeviceCheckCloseConditionTask extends ACheckAccessoryCloseConditionTask {

    private static final String TAG = "CloseAccessoryOperation_IotDeviceCheckCloseConditionTask";

    public IotDeviceCheckCloseConditionTask(AccessoryCloseBean inParams) {
        super(inParams);
    }

    /**
     * The given name is ignored and the class's simple name is returned, so the logged name
     * follows any rename of the class.
     */
    @Override
    public String setTaskName(String taskName) {
        return this.getClass().getSimpleName();
    }
}
