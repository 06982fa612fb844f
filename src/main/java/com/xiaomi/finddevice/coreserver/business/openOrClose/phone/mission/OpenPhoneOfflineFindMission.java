/*
 * Runs a single TaskOpenPhoneOfflineFind built from the stored context. getNextTask and
 * getNextTaskOnError both return null, so no further task is supplied after it.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.phone.mission;

import android.content.Context;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.task.TaskOpenPhoneOfflineFind;

public class OpenPhoneOfflineFindMission extends Mission {

    Context context;

    /**
     * @param listener Mission状态监听
     */
    public OpenPhoneOfflineFindMission(MissionStateListener listener, Context context) {
        super(listener);
        this.context = context;
    }

    @Override
    public Task createFirstTask() {
        return new TaskOpenPhoneOfflineFind(this.context);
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
