/*
 * Recurring mission driven either by a period in time or by a time of day in targetTime. Both are
 * in milliseconds and hold -1 when unset. copy builds the next instance by cloning the first
 * CopyTask and calling copySelf with time, or with ONE_DAY when no period was given.
 */
package com.xiaomi.finddevice.coreserver.notnowmission;

import app.proxy.Logger;

import com.xiaomi.finddevice.coreserver.Task;

import java.util.concurrent.TimeUnit;

/**
 * 定时任务
 */
public abstract class TimerMission extends NotNowMission {
    public static final long ONE_DAY = 86400000L;

    public long time = -1;

    public long targetTime = -1;

    public TimerMission(MissionStateListener listener, long time) {
        super(listener);
        this.time = time;
    }

    public TimerMission(MissionStateListener listener, int hour, int minute, int second) {
        super(listener);
        // Example: 2, 30, 0 gives 7,200,000 + 1,800,000 + 0 = 9,000,000 ms.
        targetTime = TimeUnit.HOURS.toMillis(hour) + TimeUnit.MINUTES.toMillis(minute) + TimeUnit.SECONDS.toMillis(second);
    }

    public TimerMission copy() {
        try {
            CopyTask copyTask = ((CopyTask) getFirstTask()).copyTask();
            if (time != -1) {
                return copySelf(getListener(), copyTask, time);
            }

            return copySelf(getListener(), copyTask, ONE_DAY);
        } catch (Exception e) {
            Logger.log("TimerMission copy exception: " + e);
            e.printStackTrace();
            return null;
        }
    }

    public abstract TimerMission copySelf(MissionStateListener listener, CopyTask firstTask, long cycleTime);

    public abstract CopyTask createFirstCopyTask();

    @Override
    public Task createFirstTask() {
        return createFirstCopyTask();
    }
}
