/*
 * Earphone variant of the get-info step. It breaks the task when the bean says new find is not
 * supported, and otherwise runs the parent's condition checks.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.earphone;

import com.xiaomi.finddevice.coreserver.StepTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AGetAccessoryInfoTask;

public class EarphoneGetInfoTask extends AGetAccessoryInfoTask {


    private static final String TAG = "OpenAccessoryOperation_EarphoneGetInfoTask";

    private final AccessoryOpenBean mParams;

    public EarphoneGetInfoTask(AccessoryOpenBean inParams) {
        super(inParams);
        mParams = inParams;
    }

    @Override
    public void checkGetConditions() throws StepTask.TaskException {
        if (!mParams.getIsSupportNewFind()) {
            // This check runs before the parent's checks, and no stage error code is set on the
            // bean when it breaks.
            StepTask.breakTaskByException(new IllegalStateException("not support new find spec, abort task"));
        }
        super.checkGetConditions();
    }

    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }
}
