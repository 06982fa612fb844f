/*
 * The second and last delayed pass of the lost check. After 300000 ms (five minutes) it runs
 * CheckLostStateTask and then SendLostNotifyTask. Unlike CheckLostNotifyDelay1Mission it queues
 * nothing afterwards, so the chain of delayed checks stops here.
 */
package com.xiaomi.finddevice.coreserver.business.lostnotify;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.notnowmission.AlwaysDelayMission;

public class CheckLostNotifyDelay2Mission extends AlwaysDelayMission {
    static final String MISSION_NAME = "CheckLostNotifyDelay2Mission";

    @Override
    public String getMissionName() {
        return CheckLostNotifyDelay2Mission.MISSION_NAME;
    }

    public CheckLostNotifyDelay2Mission() {
        super(5 * 60 * 1000);
    }

    @Override
    public Task createFirstTask() {
        return new CheckLostNotifyTimerMission.CheckLostStateTask();
    }

    @Override
    public Task getNextTask(Task lastTask, Object outParam) {
        if (lastTask instanceof CheckLostNotifyTimerMission.CheckLostStateTask) {
            return new CheckLostNotifyTimerMission.SendLostNotifyTask();
        }
        // Null after the send step, or after any unknown task, finishes the mission.
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task lastTask, ErrorEvent errorEvent) {
        return null;
    }
}
