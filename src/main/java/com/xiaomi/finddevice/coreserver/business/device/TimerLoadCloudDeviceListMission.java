/*
 * Timer-driven mission whose single step is a LoadDeviceListMission.LoadCloudDataTask with null
 * input; TimerMission handles scheduling with the given period.
 */
package com.xiaomi.finddevice.coreserver.business.device;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.notnowmission.CopyTask;
import com.xiaomi.finddevice.coreserver.notnowmission.TimerMission;

public class TimerLoadCloudDeviceListMission extends TimerMission {
    public TimerLoadCloudDeviceListMission(Mission.MissionStateListener missionStateListener, long period) {
        super(missionStateListener, period);
    }

    @Override
    public TimerMission copySelf(Mission.MissionStateListener missionStateListener, CopyTask firstTask, long period) {
        return new TimerLoadCloudDeviceListMission(missionStateListener, period);
    }

    @Override
    public CopyTask createFirstCopyTask() {
        return new LoadDeviceListMission.LoadCloudDataTask(null);
    }

    @Override
    public Task getNextTask(Task task, Object o) {
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task task, ErrorEvent errorEvent) {
        return null;
    }
}
