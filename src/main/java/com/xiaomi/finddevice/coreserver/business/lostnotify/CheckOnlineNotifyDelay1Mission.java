/*
 * Runs the shared online-check task and then the notify task once, as a delayed mission with a
 * delay of 5 * 60 * 1000 = 300000 (five minutes in milliseconds). After the notify task it queues
 * CheckOnlineNotifyDelay2Mission for one more delayed round. An error in either task yields no
 * next task.
 */
package com.xiaomi.finddevice.coreserver.business.lostnotify;

import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.notnowmission.AlwaysDelayMission;

public class CheckOnlineNotifyDelay1Mission extends AlwaysDelayMission {
    static final String MISSION_NAME = "CheckOnlineNotifyDelay1Mission";

    public CheckOnlineNotifyDelay1Mission() {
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
        } else if (currentTask instanceof CheckOnlineNotifyMission.SendOnlineNotifyTask) {
            // Queues the second delayed round once this round's notifications are sent; the method
            // then falls through to return null, so this mission schedules no further task of its
            // own.
            CoreServer.getInstance().executeNotNowMission(new CheckOnlineNotifyDelay2Mission());
        }
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task taskWithError, ErrorEvent error) {
        return null;
    }
}
