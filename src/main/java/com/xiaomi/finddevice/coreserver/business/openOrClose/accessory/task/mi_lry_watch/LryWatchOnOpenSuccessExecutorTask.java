/*
 * Runs the inherited after-open-success handling for the watch; the task name is fixed to the
 * class name and the UI update delegates to the base class unchanged.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_lry_watch;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOnOpenSuccessExecutorTask;

public class LryWatchOnOpenSuccessExecutorTask extends AOnOpenSuccessExecutorTask {
    private static final String TAG = "OpenAccessoryOperation_LryWatchOnSuccessExecutorTask";
    private final AccessoryOpenBean mParams;

    public LryWatchOnOpenSuccessExecutorTask(AccessoryOpenBean inParams) {
        super(inParams);
        mParams = inParams;
    }

    @Override
    public String setTaskName(String taskName) {
        // The argument is ignored; the runtime simple class name is returned.
        return getClass().getSimpleName();
    }
    @Override
    public void updateUI() {
        super.updateUI();
    }

}
