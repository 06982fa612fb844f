/*
 * Runs an OTA as a two-step chain of tasks. OTAMiBeaconTask runs first, and OTATask gets that
 * task's finish output as its input. No task follows an error or the OTA step. Step data from
 * either task is forwarded to the listener given at construction.
 */
package com.xiaomi.finddevice.coreserver.business.ota.mission;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.ota.bean.OTAParamBean;
import com.xiaomi.finddevice.coreserver.business.ota.task.OTAMiBeaconTask;
import com.xiaomi.finddevice.coreserver.business.ota.task.OTATask;

public class OTAMission extends Mission {

    private final MissionStateListener listener;
    private final OTAParamBean mParams;

    public OTAMission(MissionStateListener missionStateListener, OTAParamBean paramObject) {
        super(missionStateListener);
        this.listener = missionStateListener;
        this.mParams = paramObject;
    }

    @Override
    public Task createFirstTask() {
        return new OTAMiBeaconTask(mParams);
    }

    @Override
    public Task getNextTaskOnError(Task t, ErrorEvent event) {
        // No follow-up task is offered for any error, so recovery rests on each task's own retry
        // inside its doError.
        return null;
    }

    @Override
    public Task getNextTask(Task lastFinishedTask, Object outParams) {
        if (lastFinishedTask instanceof OTAMiBeaconTask) {
            // outParams is what OTAMiBeaconTask passed to doFinishDelay, the same OTAParamBean with
            // progress reset to 0.
            return new OTATask(outParams);
        }
        // Anything other than the beacon task, including a finished OTATask, ends the chain with
        // no further task.
        return null;
    }

    @Override
    public void onSendTaskWorkData(Task task, Object info) {
        // The constructor does not check the listener, so it may be null here.
        if (listener != null) {
            listener.onSendWorkData(this, task, info);
        }
    }
}
