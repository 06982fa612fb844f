/*
 * Runs a one-step mission that fetches the device list from the cloud, reusing
 * LoadDeviceListMission.LoadCloudDataTask. Both next-task methods return null, so the mission ends
 * after that task, whether it finished or aborted.
 */
package com.xiaomi.finddevice.coreserver.business.device;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;

public class LoadCloudDeviceListMission extends Mission {

    public LoadCloudDeviceListMission(Mission.MissionStateListener listener) {
        super(listener);
    }

    @Override
    public Task createFirstTask() {
        return new LoadDeviceListMission.LoadCloudDataTask(null);
    }

    @Override
    public Task getNextTask(Task result, Object att) {
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task result, ErrorEvent error) {
        return null;
    }
}
