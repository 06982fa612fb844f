/*
 * Last delayed round of the reconnect check, with the same 300000 delay. It reuses
 * CheckOnlineNotifyMission's state-check and notify tasks. Unlike the first delayed round, it
 * queues nothing after the notify task, so the follow-up chain ends here. Errors yield no next
 * task.
 */
package com.xiaomi.finddevice.coreserver.business.lostnotify;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.notnowmission.AlwaysDelayMission;

public class CheckOnlineNotifyDelay2Mission extends AlwaysDelayMission {
    static final String MISSION_NAME = "CheckOnlineNotifyDelay2Mission";

    public CheckOnlineNotifyDelay2Mission() {
        super(5 * 60 * 1000L);
    }

    @Override
    public Task createFirstTask() {
        return new CheckOnlineNotifyMission.CheckOnlineStateTask();
    }

    @Override
    public String getMissionName() {
        return MISSION_NAME;
    }

    @Override
    public Task getNextTask(Task currentTask, Object result) {
        if (currentTask instanceof CheckOnlineNotifyMission.CheckOnlineStateTask) {
            return new CheckOnlineNotifyMission.SendOnlineNotifyTask();
        }
        // Reached after SendOnlineNotifyTask, or for any other task, so no third round is started.
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task taskWithError, ErrorEvent error) {
        return null;
    }
}
