/*
 * Wraps one task passed in at construction as a mission: createFirstTask hands back that task, and
 * both next-task hooks return null after a result or an error. The tag becomes the mission name.
 */
package com.xiaomi.finddevice.coreserver.singlemission;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.StartMode;
import com.xiaomi.finddevice.coreserver.Task;

@StartMode(StartMode.ModeType.NORMAL)
public class SingleTaskMission extends Mission {

    Task task;

    public SingleTaskMission(SingleTask task, MissionStateListener listener, String tag) {
        super(listener);
        this.task = task;
        setMissionName(tag);
    }

    /**
     * Same body as the SingleTask overload; that overload is picked at compile time when the
     * argument's static type is SingleTask.
     */
    public SingleTaskMission(Task task, MissionStateListener listener, String tag) {
        super(listener);
        this.task = task;
        setMissionName(tag);
    }

    @Override
    public Task createFirstTask() {
        return task;
    }

    @Override
    public Task getNextTask(Task task, Object object) {
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task task, ErrorEvent errorEvent) {
        return null;
    }
}
