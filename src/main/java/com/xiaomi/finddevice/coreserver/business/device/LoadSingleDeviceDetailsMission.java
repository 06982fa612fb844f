/*
 * Runs on a timer to load details for the first device in a given list, then checks how fresh the
 * Apple device locations in that list are. The list is kept in args and used by
 * createFirstCopyTask, copySelf and getNextTask, so every copy works on the same devices. Any
 * error ends the mission.
 */
package com.xiaomi.finddevice.coreserver.business.device;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.notnowmission.CopyTask;
import com.xiaomi.finddevice.coreserver.notnowmission.TimerMission;
import com.xiaomi.finddevice.protocol.FDevice;

import java.util.List;

public class LoadSingleDeviceDetailsMission extends TimerMission {
    List<FDevice> args;
    public LoadSingleDeviceDetailsMission(Mission.MissionStateListener listener, List<FDevice> att, long milliseconds) {
        super(listener, milliseconds);
        this.args = att;
    }
    @Override
    public TimerMission copySelf(Mission.MissionStateListener listener,  CopyTask firstTask, long milliseconds) {
        // The firstTask argument is ignored, because the copy builds its own first task from args.
        return new LoadSingleDeviceDetailsMission(listener, args, milliseconds);
    }

    @Override
    public CopyTask createFirstCopyTask() {
        return new LoadDeviceListMission.LoadDeviceDetailsTask(args);
    }


    @Override
    public Task getNextTask(Task result, Object att) {

        if (result instanceof LoadDeviceListMission.LoadDeviceDetailsTask) {
            // The check gets the original args, not the detailed devices that the detail task
            // finished with.
            return new LoadDeviceListMission.CheckAppleDeviceLocationTimeTask(args);
        } else {
            return null; // Mission finished
        }
    }

    @Override
    public Task getNextTaskOnError(Task result, ErrorEvent error) {
        return null;
    }
}
