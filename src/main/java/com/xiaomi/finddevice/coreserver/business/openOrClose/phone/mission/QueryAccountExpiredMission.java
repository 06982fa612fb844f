/*
 * Runs a single TaskQueryAccountExpired built from the stored context. Both next-task hooks return
 * null, so no task follows the query on success or on error.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.phone.mission;

import android.content.Context;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.task.TaskQueryAccountExpired;

public class QueryAccountExpiredMission extends Mission {

    /**
     * Final, set once in the constructor and passed to the query task.
     */
    private final Context context;

    public QueryAccountExpiredMission(MissionStateListener listener, Context context) {
        super(listener);
        this.context = context;
    }

    @Override
    public Task createFirstTask() {
        return new TaskQueryAccountExpired(this.context);
    }

    @Override
    public Task getNextTask(Task currentTask, Object result) {
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task currentTask, ErrorEvent errorEvent) {
        return null;
    }

}
