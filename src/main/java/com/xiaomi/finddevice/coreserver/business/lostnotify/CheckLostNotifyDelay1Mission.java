/*
 * A one-shot delayed mission that runs CheckLostStateTask and then SendLostNotifyTask, both taken
 * from CheckLostNotifyTimerMission. After the send step it queues CheckLostNotifyDelay2Mission for
 * a second pass, so the lost check repeats once more. Any error ends the chain.
 */
package com.xiaomi.finddevice.coreserver.business.lostnotify;

import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.notnowmission.AlwaysDelayMission;

public class CheckLostNotifyDelay1Mission extends AlwaysDelayMission {
    static final String MISSION_NAME = "CheckLostNotifyDelay1Mission";

    @Override
    public String getMissionName() {
        return CheckLostNotifyDelay1Mission.MISSION_NAME;
    }

    public CheckLostNotifyDelay1Mission() {
        // 5 * 60 * 1000 = 300000 ms, that is five minutes, passed to AlwaysDelayMission.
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
        } else if (lastTask instanceof CheckLostNotifyTimerMission.SendLostNotifyTask) {
            // The follow-up pass is queued on the CoreServer, and the null return ends this
            // mission's own chain.
            CheckLostNotifyDelay2Mission delayMission = new CheckLostNotifyDelay2Mission();
            CoreServer.getInstance().executeNotNowMission(delayMission);
            return null;
        }
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task lastTask, ErrorEvent errorEvent) {
        return null;
    }
}
