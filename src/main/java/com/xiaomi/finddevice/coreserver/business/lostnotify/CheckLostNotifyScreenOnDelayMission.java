/*
 * A one-shot delayed lost check that runs the shared state-check and send tasks once and queues no
 * further mission. Returning null after the send step, or on any error, ends it.
 */
package com.xiaomi.finddevice.coreserver.business.lostnotify;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.notnowmission.AlwaysDelayMission;

public class CheckLostNotifyScreenOnDelayMission extends AlwaysDelayMission {
    static final String MISSION_NAME = "CheckLostNotifyScreenOnDelayMission";
    /**
     * 3 * 60 * 1000 + 10 * 1000 = 190000 ms. This is ten seconds longer than
     * CheckLostNotifyTimerMission.SCREEN_ON_CHECK_TIME (180000 ms), the grace window after
     * screen-on during which CheckLostStateTask leaves online entries alone.
     */
    static final long DELAY_TIME = 3 * 60 * 1000 + 10 * 1000;

    @Override
    public String getMissionName() {
        return CheckLostNotifyScreenOnDelayMission.MISSION_NAME;
    }

    public CheckLostNotifyScreenOnDelayMission() {
        super(DELAY_TIME);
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
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task lastTask, ErrorEvent errorEvent) {
        return null;
    }
}
