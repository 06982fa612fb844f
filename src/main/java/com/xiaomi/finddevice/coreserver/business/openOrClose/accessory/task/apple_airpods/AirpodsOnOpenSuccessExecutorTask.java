/*
 * Airpods step run after a successful open: the base class supplies all work, and this class
 * supplies only its task name.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.apple_airpods;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOnOpenSuccessExecutorTask;

public class AirpodsOnOpenSuccessExecutorTask extends AOnOpenSuccessExecutorTask {
    private static final String TAG = "OpenAccessoryOperation_AirpodsOnOpenSuccessExecutorTask";

    public AirpodsOnOpenSuccessExecutorTask(AccessoryOpenBean inParams) {
        super(inParams);
    }

    /**
     * Returns the runtime class's simple name, ignoring the argument, so logs and tracking see
     * this class's name.
     */
    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }
}
