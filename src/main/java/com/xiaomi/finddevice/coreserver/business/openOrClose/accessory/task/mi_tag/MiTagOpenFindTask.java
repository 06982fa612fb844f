/*
 * Find-opening task for a MiTag. All opening logic is inherited from AOpenAccessoryFindTask; this
 * subclass passes the open bean up and supplies its task name.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_tag;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOpenAccessoryFindTask;

/**
 * 打开MiTagFindTask
 */
public class MiTagOpenFindTask extends AOpenAccessoryFindTask {

    private static final String TAG = "OpenAccessoryOperation_MiTagOpenFindTask";

    public MiTagOpenFindTask(AccessoryOpenBean inParams) {
        super(inParams);
    }


    /**
     * The taskName parameter is ignored in favour of the simple class name.
     */
    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }
}
