/*
 * Runs a one-task mission that closes phone find. createFirstTask builds TaskClosePhoneFind from
 * the stored context and target fid, and both next-task hooks return null, so no task follows it
 * on success or on error.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.phone.mission;

import android.content.Context;
import android.util.Pair;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.task.TaskClosePhoneFind;

public class ClosePhoneFindMission extends Mission {

    /**
     * Target device id handed to the task. It may be null when the caller passes none.
     */
    String targetFid;

    Context context;

    /**
     * @param listener Mission状态监听
     */
    public ClosePhoneFindMission(MissionStateListener listener, Context context, String targetFid) {
        super(listener);
        this.context = context;
        this.targetFid = targetFid;
    }

    @Override
    public Task createFirstTask() {
        // Packs the context and fid into a Pair, which is the single argument TaskClosePhoneFind
        // takes.
        return new TaskClosePhoneFind(new Pair<>(context, targetFid));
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
