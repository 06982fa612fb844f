/*
 * Task able to clone itself; TimerMission.copy uses the clone as the copied mission's first task.
 */
package com.xiaomi.finddevice.coreserver.notnowmission;

import com.xiaomi.finddevice.coreserver.Task;

public abstract class CopyTask extends Task {
    public CopyTask(Object requestData) {
        super(requestData);
    }

    public abstract CopyTask copyTask();
}
