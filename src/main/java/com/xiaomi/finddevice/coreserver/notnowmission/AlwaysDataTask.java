/*
 * Task base whose request data must be a WorkManager Data object.
 */
package com.xiaomi.finddevice.coreserver.notnowmission;

import androidx.work.Data;

import com.xiaomi.finddevice.coreserver.Task;

public abstract class AlwaysDataTask extends Task {
    public AlwaysDataTask(Data requestData) {
        super(requestData);
    }
}
