/*
 * Runs a mission of a single task: createMission stores the foreground flag, then the first task
 * reports that state with the application context and finishes at once. Both next-task methods
 * return null, so the mission ends after that task whether it succeeds or fails, and the listener
 * ignores both outcomes.
 */
package app.bluetooth;

import android.content.Context;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;

public class StartupMission extends Mission {

    public final Context appContext;

    public StartupMission(MissionStateListener startup_mission, Context context) {
        super(startup_mission);
        appContext = context.getApplicationContext();
    }

    @Override
    public Task createFirstTask() {
        // Passes null as the exec parameter; run does not read its argument.
        return new StartupTask(null, appContext);
    }

    @Override
    public Task getNextTask(Task finishedTask, Object outputObj) {
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task errorTask, ErrorEvent reason) {
        return null;
    }

    public static Mission createMission(Context context, boolean isForeground) {
        BleHeadsetUtils.setForegroundState(isForeground);
        return new StartupMission(new MissionStateListener() {
            @Override
            public void onMissionFinish(Mission mission, Task task, Object o) {
            }

            @Override
            public void onMissionError(Mission mission, Task task, ErrorEvent errorEvent) {

            }
        }, context);
    }

    public static class StartupTask extends Task {

        public final Context appContext;

        public StartupTask(Object execParam, Context context) {
            super(execParam);
            appContext = context.getApplicationContext();
        }

        @Override
        public void run(Object startupTask) {
            BleHeadsetUtils.reportForegroundState(appContext);
            // Finishes with null output straight after the report, without waiting for any result.
            doFinish(null);
        }
    }
}
