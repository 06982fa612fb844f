/*
 * Open-side condition check for the MiTag accessory. The checks come from
 * ACheckAccessoryOpenConditionTask; this class forwards the AccessoryOpenBean to the parent and
 * names the task.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_tag;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACheckAccessoryOpenConditionTask;

/**
 * 校验openMiTag的条件
 */
public class MiTagCheckOpenConditionTask extends ACheckAccessoryOpenConditionTask {

    private static final String TAG = "OpenAccessoryOperation_MiTagCheckOpenConditionTask";

    public MiTagCheckOpenConditionTask(AccessoryOpenBean inParams) {
        super(inParams);
    }

    /**
     * The taskName parameter has no effect, because the name is taken from getClass().
     */
    @Override
    public String setTaskName(String taskName) {
        return this.getClass().getSimpleName();
    }
}
