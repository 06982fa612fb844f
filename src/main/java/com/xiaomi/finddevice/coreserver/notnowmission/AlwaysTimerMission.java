/*
 * Timer mission built without a listener. Its first task comes from the subclass's
 * createFirstTimerTask rather than the copy-task path.
 */
package com.xiaomi.finddevice.coreserver.notnowmission;

import com.xiaomi.finddevice.coreserver.Task;

/**
 * 定时任务，总是执行
 */
public abstract class AlwaysTimerMission extends TimerMission {

    public AlwaysTimerMission(long time) {
        super(null, time);
        this.time = time;
    }

    public AlwaysTimerMission(int hour, int minute, int second) {
        super(null, hour, minute, second);
    }

    @Override
    public TimerMission copySelf(MissionStateListener missionStateListener, CopyTask firstTask, long time) {
        // Returning null here means TimerMission.copy yields null for these missions unless a
        // subclass overrides this.
        return null;
    }

    @Override
    public CopyTask createFirstCopyTask() {
        return null;
    }

    @Override
    public Task createFirstTask() {
        return createFirstTimerTask();
    }

    public abstract Task createFirstTimerTask();
}
