/*
 * Info-fetch task run when opening a MiTag. All fetching is inherited from AGetAccessoryInfoTask;
 * this class forwards the open bean and names itself.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_tag;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AGetAccessoryInfoTask;

/**
 * 打开小米标签拉取信息
 */
public class MiTagGetInfoTask extends AGetAccessoryInfoTask {

    private static final String TAG = "OpenAccessoryOperation_MiTagGetInfoTask";

    public MiTagGetInfoTask(AccessoryOpenBean inParams) {
        super(inParams);
    }

    /**
     * The name comes from getClass(), so the taskName parameter has no effect.
     */
    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }
}
