/*
 * Runs log reporting as a single-task mission. It starts a LogReportTask with the given parameters
 * and returns null from both follow-up hooks, so no further task is supplied whether that task
 * succeeds or fails.
 */
package com.xiaomi.finddevice.coreserver.business.logreport;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;

public class LogReportMission extends Mission {
    private final LogCollectionParam param;

    public LogReportMission(LogCollectionParam param, MissionStateListener listener) {
        super(listener);
        this.param = param;
    }

    @Override
    public Task createFirstTask() {
        return new LogReportTask(param);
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
