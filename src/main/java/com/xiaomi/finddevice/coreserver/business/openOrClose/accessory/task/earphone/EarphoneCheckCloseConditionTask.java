/*
 * Earphone close-condition check. It adds no checks of its own, so every condition comes from the
 * parent class.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.earphone;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACheckAccessoryCloseConditionTask;

/**
 * 耳机关闭检查条件step
 */
public class EarphoneCheckCloseConditionTask extends ACheckAccessoryCloseConditionTask {
    public static final String TAG = "CloseAccessoryOperation_EarphoneCheckCloseConditionTask";

    public EarphoneCheckCloseConditionTask(AccessoryCloseBean inParams) {
        super(inParams);
    }

    @Override
    public String setTaskName(String taskName) {
        // The argument is ignored, and the result is always the simple class name.
        return getClass().getSimpleName();
    }
}
