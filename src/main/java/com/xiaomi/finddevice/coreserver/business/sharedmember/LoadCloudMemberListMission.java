/*
 * Loads the shared member list from the cloud in one step, reusing LoadCloudMemberListTask from
 * LoadLocalMemberListMission; both next-task methods return null, so that task's result or error
 * ends the mission.
 */
package com.xiaomi.finddevice.coreserver.business.sharedmember;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;

public class LoadCloudMemberListMission extends Mission {

    public LoadCloudMemberListMission(MissionStateListener listener) {
        super(listener);
    }

    @Override
    public Task createFirstTask() {
        return new LoadLocalMemberListMission.LoadCloudMemberListTask(null);
    }

    @Override
    public Task getNextTask(Task lastTask, Object outParams) {
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task lastTask, ErrorEvent event) {
        return null;
    }
}
