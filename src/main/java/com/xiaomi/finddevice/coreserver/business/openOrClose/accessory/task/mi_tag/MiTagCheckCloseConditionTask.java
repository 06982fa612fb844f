/*
 * Close-side precondition check for the MiTag accessory. All checking is inherited from
 * ACheckAccessoryCloseConditionTask; this class only passes the close bean through and supplies a
 * task name.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_tag;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACheckAccessoryCloseConditionTask;

/**
 * 小米标签检验关闭前置条件
 */
public class MiTagCheckCloseConditionTask extends ACheckAccessoryCloseConditionTask {

    public static final String TAG = "CloseAccessoryOperation_MiTagCheckCloseConditionTask";

    public MiTagCheckCloseConditionTask(AccessoryCloseBean inputParams) {
        super(inputParams);
    }

    /**
     * Ignores the taskName argument and returns the runtime simple class name, which is
     * MiTagCheckCloseConditionTask for an instance of this class.
     */
    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }
}
