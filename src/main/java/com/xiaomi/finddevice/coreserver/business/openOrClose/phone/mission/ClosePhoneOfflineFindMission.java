/*
 * Runs a one-task mission that closes offline find. TaskClosePhoneOfflineFind is built from the
 * stored context, and no follow-up task is returned on success or on error.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.phone.mission;

import android.content.Context;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.task.TaskClosePhoneOfflineFind;

public class ClosePhoneOfflineFindMission extends Mission {

    /**
     * Context captured at construction and given to the task built by createFirstTask.
     */
    Context context;

    /**
     * @param listener Mission状态监听
     */
    public ClosePhoneOfflineFindMission(MissionStateListener listener, Context context) {
        super(listener);
        this.context = context;
    }

    @Override
    public Task createFirstTask() {
        return new TaskClosePhoneOfflineFind(this.context);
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
