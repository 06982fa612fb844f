/*
 * Runs simple missions as JobScheduler jobs. onStartJob reads the mission name from the job extras
 * and claims that mission from CoreServer. It then runs the mission on a new HandlerThread through
 * a SingleMissionRunner, with this service registered as its end listener. The job's parameters
 * are kept in a static map keyed by mission name until onMissionEnd removes them and calls
 * jobFinished.
 */
package com.xiaomi.finddevice.coreserver;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import app.proxy.Logger;

public class CoreWorkJobService extends JobService implements MissionEndListener {
    static final String KEY_MISSION_NAME = "mission_name";
    /**
     * Maps mission name to the JobParameters of its running job. It is static, so it is shared by
     * all instances of the service.
     */
    static final Map<String, JobParameters> paramsMap = new HashMap();

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        Logger.info("CoreWorkJobService create");
    }

    @Override // android.app.Service
    public void onDestroy() {
        super.onDestroy();
        Logger.info("onDestroy");
    }

    @Override // com.xiaomi.finddevice.coreserver.MissionEndListener
    public void onMissionEnd(MissionRunner missionRunner, String missionName) {
        // Names with no stored parameters are ignored. Otherwise the job is finished with no
        // reschedule requested.
        JobParameters jobParametersRemove = paramsMap.remove(missionName);
        if (jobParametersRemove != null) {
            Logger.info("simple mission:" + missionName + " finish, paramsMap size:" + paramsMap.size());
            jobFinished(jobParametersRemove, false);
        }
    }

    @Override // android.app.job.JobService
    public boolean onStartJob(JobParameters jobParameters) {
        Object[] logArgs = new Object[1];
        // A job without the extra looks up the empty name, finds no mission and is finished at
        // once.
        String missionName = jobParameters.getExtras().getString("mission_name", "");
        logArgs[0] = "onStartJob missionName:" + missionName;
        Logger.info(logArgs);
        Mission simpleMission = CoreServer.getInstance().getNextSimpleMission(missionName);
        if (simpleMission != null) {
            try {
                // Each mission gets its own HandlerThread, named after the mission and the job's
                // mission name.
                HandlerThread handlerThread = new HandlerThread(simpleMission.getMissionName() + "： " + missionName);
                handlerThread.start();
                Looper looper = handlerThread.getLooper();
                // getLooper returns null when the thread is not alive, so the runner is only built
                // on a live looper.
                if (looper != null) {
                    MissionRunner missionRunner = new SingleMissionRunner(looper);
                    missionRunner.addCloseListener(this);
                    Logger.info("createRunnerAndExecuteMission singleRunnerWorkList add new runner,mission:" + simpleMission.getMissionName());
                    // Parameters are stored before the mission runs so that the end callback can
                    // find them and finish the job.
                    paramsMap.put(missionName, jobParameters);
                    missionRunner.execMission(simpleMission);
                } else {
                    Logger.info("Mission start error!! looper is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(e.getMessage());
                jobFinished(jobParameters, false);
            }
        } else {
            Logger.error("mission is null, finish!");
            jobFinished(jobParameters, false);
        }
        // Returning true tells JobScheduler the work continues until jobFinished is called.
        return true;
    }

    @Override // android.app.job.JobService
    public boolean onStopJob(JobParameters jobParameters) {
        Logger.info("onStopJob!");
        // Returning false asks JobScheduler not to reschedule a stopped job.
        return false;
    }
}
