/*
 * Routes missions onto one of several execution paths. Immediate missions enter executeMission,
 * hop onto the main looper, and then, by their StartMode annotation, either join a list exposed
 * through getNextMission and hasNext while CoreWorkService is started, or are stored by name while
 * a JobScheduler job for CoreWorkJobService is scheduled to claim them with getNextSimpleMission.
 * Deferred delay and timer missions become WorkManager work when they are the Always variants and
 * the user is unlocked, otherwise delayed main-looper Handler messages whose what is the mission
 * name's hashCode. handleMessage turns those messages back into executeMission calls. One shared
 * instance from Holder owns the list, map and handler, and the list and map are guarded by the
 * instance's monitor.
 */
package com.xiaomi.finddevice.coreserver;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.UserManager;

import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.notnowmission.AlwaysDelayMission;
import com.xiaomi.finddevice.coreserver.notnowmission.AlwaysTimerMission;
import com.xiaomi.finddevice.coreserver.notnowmission.DelayMission;
import com.xiaomi.finddevice.coreserver.notnowmission.NotNowMission;
import com.xiaomi.finddevice.coreserver.notnowmission.TimerMission;
import com.xiaomi.finddevice.coreserver.notnowmission.WorkManagerDelayMissionWorker;
import com.xiaomi.finddevice.coreserver.notnowmission.WorkManagerTimerMissionWorker;

import app.device.common.ForegroundNotifications;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.bluetooth.UuidHelper;

import app.proxy.Logger;

public class CoreServer implements Handler.Callback {
    /**
     * Prepended to log text with no separator, so messages read "CoreServer A1executeMission...".
     */
    static final String TAG = "CoreServer A1";
    /**
     * FIFO queue of NORMAL-mode missions; removing index 0 hands them out in insertion order.
     */
    private final List<Mission> normalMissionList;
    /**
     * Non-NORMAL missions keyed by name; a second mission with the same name overwrites the first
     * until getNextSimpleMission removes it.
     */
    private final Map<String, Mission> simpleMissionMap;
    private final UserManager userManager;
    /**
     * Main-looper handler whose messages use the mission name's hashCode as what, so
     * removeMessages with that code clears every pending message for that name, and for any other
     * name sharing the hash.
     */
    Handler handler;

    /**
     * Private so only Holder builds the instance; "user" is the UserManager system service name.
     */
    private CoreServer() {
        this.normalMissionList = new ArrayList();
        this.simpleMissionMap = new HashMap();
        this.handler = new Handler(Looper.getMainLooper(), this);
        this.userManager = (UserManager) Application.getCurrent().getSystemService("user");
    }

    /**
     * Always-delay missions of an unlocked user become one-time WorkManager work whose input data
     * carries the mission name and class name, and whose tag is the mission name. The unique work
     * name is a fresh random UUID on each call, separate from the random request id, so REPLACE
     * never meets earlier work and repeated calls enqueue separate works. Every other case falls
     * through to a delayed Handler message.
     */
    private void executeDelayMission(DelayMission delayMission) {
        if ((delayMission instanceof AlwaysDelayMission) && this.userManager.isUserUnlocked()) {
            String missionClassName = delayMission.getClass().getName();
            Data data = new Data.Builder().putString("key_mission_name", delayMission.getMissionName()).putString("key_mission_class_name", missionClassName).build();
            Object[] logArgs = new Object[1];
            UUID uuid = UUID.randomUUID();
            OneTimeWorkRequest oneTimeWorkRequestBuild = new OneTimeWorkRequest.Builder(WorkManagerDelayMissionWorker.class).setInputData(data).setId(UUID.randomUUID()).addTag(delayMission.getMissionName()).setInitialDelay(delayMission.delayTime, TimeUnit.MILLISECONDS).build();
            WorkManager.getInstance(Application.getCurrent()).enqueueUniqueWork(uuid.toString(), ExistingWorkPolicy.REPLACE, oneTimeWorkRequestBuild);
            StringBuilder sb = new StringBuilder();
            sb.append(TAG);
            sb.append("executeDelayMission mission: WorkManager has enqueueUniqueWork: ");
            sb.append(uuid);
            sb.append(" name:");
            sb.append(delayMission.getMissionName());
            logArgs[0] = sb.toString();
            Logger.info(logArgs);
            return;
        }
        Handler handler = this.handler;
        // No removeMessages first, so several delayed messages for the same name can be pending at
        // once.
        handler.sendMessageDelayed(handler.obtainMessage(delayMission.getMissionName().hashCode(), delayMission), delayMission.delayTime);
        Logger.info(TAG + "executeDelayMission mission: handler has sendMessageDelayed: " + delayMission.delayTime + " name:" + delayMission.getMissionName());
    }

    /**
     * The map entry is replaced even when startJobWorkService finds a job already pending, so that
     * pending job later picks up the newest mission for the name.
     */
    private synchronized void executeSimpleMission(Mission mission) {
        Logger.info(TAG + "executeMission mission: " + mission.getMissionName());
        this.simpleMissionMap.put(mission.getMissionName(), mission);
        startJobWorkService(mission.getMissionName());
    }

    /**
     * Always-timer missions of an unlocked user become periodic WorkManager work; others are armed
     * as a single delayed Handler message that handleMessage re-arms after each run.
     */
    private void executeTimerMission(TimerMission timerMission) {
        if ((timerMission instanceof AlwaysTimerMission) && this.userManager.isUserUnlocked()) {
            String clsName = timerMission.getClass().getName();
            // WorkManager keeps only the class name string, and a '$' marks a nested, inner or
            // anonymous class name, which is rejected here with an exception.
            if (clsName.contains("$")) {
                throw new RuntimeException("The missionClassName class must not be an inner class ！！");
            }
            Data data = new Data.Builder().putString("key_mission_name", timerMission.getMissionName()).putString("key_mission_class_name", clsName).build();
            // Unique name and id both come from the mission name, so enqueuing the same name again
            // targets the same work, and cancelNotNowMission and workManagerMissionExist can find
            // it by that UUID.
            UUID name2uuid = UuidHelper.nameToUuid(timerMission.getMissionName());
            long currentTimeMillis = System.currentTimeMillis();
            long interval = timerMission.time;
            // A non-positive time falls back to a one-day period of 86,400,000 ms.
            if (interval <= 0) {
                interval = 86400000L;
            }
            // With a positive time the first run starts at once and repeats every time ms;
            // otherwise the one-day period is aligned to targetTime.
            long time = timerMission.time;
            // Delay until the next targetTime in the day, e.g. now=10h, target=12h gives
            // (12+24-10)%24 = 2h. This matches the Handler branch, which also
            // gives 2h.
            long initialDelay = time > 0 ? 0L : ((timerMission.targetTime + 86400000L) - currentTimeMillis % 86400000L) % 86400000L;
            PeriodicWorkRequest periodicWorkRequestBuild = new PeriodicWorkRequest.Builder(WorkManagerTimerMissionWorker.class, interval, TimeUnit.MILLISECONDS).setInputData(data).addTag(TimerMission.class.getSimpleName()).setId(name2uuid).setInitialDelay(initialDelay, TimeUnit.MILLISECONDS).build();
            // The UPDATE policy makes a re-enqueue under an existing name update that work rather
            // than add a second one.
            WorkManager.getInstance(Application.getCurrent()).enqueueUniquePeriodicWork(name2uuid.toString(), ExistingPeriodicWorkPolicy.UPDATE, periodicWorkRequestBuild);
            Logger.info(TAG + "executeTimerMission mission: WorkManager has enqueueUniqueWork: " + name2uuid + " name:" + timerMission.getMissionName() + " interval:" + interval + " delay:" + initialDelay);
            return;
        }
        // Milliseconds since UTC midnight, because currentTimeMillis counts from the epoch in UTC.
        long timeOfDay = System.currentTimeMillis() % 86400000L;
        // A positive time takes precedence over targetTime; the previous message for the name is
        // cleared first, so only one timer is armed per name.
        if (timerMission.time > 0) {
            this.handler.removeMessages(timerMission.getMissionName().hashCode());
            Handler handler = this.handler;
            handler.sendMessageDelayed(handler.obtainMessage(timerMission.getMissionName().hashCode(), timerMission), timerMission.time);
            Logger.info(TAG + "executeTimerMission mission: handler has sendMessageDelayed: " + timerMission.time + " name:" + timerMission.getMissionName());
            return;
        }
        if (timerMission.targetTime > 0) {
            // time left until the target time of day
            long delay = (timerMission.targetTime + 86400000L - timeOfDay) % 86400000L;
            this.handler.removeMessages(timerMission.getMissionName().hashCode());
            Handler handler = this.handler;
            handler.sendMessageDelayed(handler.obtainMessage(timerMission.getMissionName().hashCode(), timerMission), delay);
            Logger.info(TAG + "executeTimerMission mission: handler has sendMessageDelayed: " + delay + " name:" + timerMission.getMissionName());
            return;
        }
        // Neither time nor targetTime is positive, so the mission runs once right away and no
        // message is armed.
        executeMission(timerMission);
    }

    public static CoreServer getInstance() {
        return Holder.get();
    }

    /**
     * Called back when a finishing CoreWorkService is done; clearing the listener first makes it
     * fire once before the service is started again.
     */
    private static void startNormalWorkServiceListener() {
        Logger.info("CoreWorkService not in finishing");
        CoreWorkService.finishingListener = null;
        Intent intent = new Intent(Application.getCurrent(), (Class<?>) CoreWorkService.class);
        ForegroundNotifications.startForegroundServiceSafely(Application.getCurrent(), intent);
    }

    private void startJobWorkService(String missionName) {
        JobScheduler jobScheduler = (JobScheduler) Application.getCurrent().getSystemService("jobscheduler");
        // A job already pending under this name hash means the mission is already queued. The new
        // entry replaces the queued one, so only one copy runs at a time.
        if (jobScheduler.getPendingJob(missionName.hashCode()) != null) {
            Logger.warn("mission:" + missionName + " doing! simple mission only one can be notified for execution ");
            return;
        }
        // The job carries only the mission name; the mission itself stays in simpleMissionMap
        // until getNextSimpleMission claims it.
        PersistableBundle persistableBundle = new PersistableBundle();
        persistableBundle.putString("mission_name", missionName);
        JobInfo jobInfoBuild = new JobInfo.Builder(missionName.hashCode(), new ComponentName(Application.getCurrent(), (Class<?>) CoreWorkJobService.class)).setExtras(persistableBundle).build();
        jobScheduler.schedule(jobInfoBuild);
    }

    /**
     * While CoreWorkService reports finishing, the start is deferred to a listener instead; only
     * one listener is held, so a later call overwrites an earlier one.
     */
    private void startNormalWorkService() {
        if (!CoreWorkService.finishing.get()) {
            Intent intent = new Intent(Application.getCurrent(), (Class<?>) CoreWorkService.class);
            ForegroundNotifications.startForegroundServiceSafely(Application.getCurrent(), intent);
        } else {
            CoreWorkService.finishingListener = () -> startNormalWorkServiceListener();
        }
    }

    /**
     * WorkManager work is cancelled by the UUID derived from the name, the id used by
     * executeTimerMission; locked users, and missions not flagged for WorkManager, only lose their
     * Handler messages under the name's hash.
     */
    public void cancelNotNowMission(String name, boolean isWorkManagerMission) {
        Logger.info("CoreServer A1cancelNotNowMission:" + name);
        if (isWorkManagerMission && this.userManager.isUserUnlocked()) {
            WorkManager.getInstance(Application.getCurrent()).cancelWorkById(UuidHelper.nameToUuid(name));
        } else {
            this.handler.removeMessages(name.hashCode());
        }
    }

    /**
     * Any thread may call; off the main looper the run is posted, so realExecuteMission always
     * runs on the main thread, after this method has already released the monitor.
     */
    public synchronized void executeMission(final Mission mission) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            this.handler.post(() -> realExecuteMission(mission));
        } else {
            realExecuteMission(mission);
        }
    }

    /**
     * Marks the mission as coming from WorkManager and hands it straight to MissionRunnerManager,
     * bypassing the list, the map and the handler.
     */
    public synchronized void executeMissionFromWorkManager(Mission mission) {
        mission.setFromWorkManager(true);
        MissionRunnerManager.getInstance().executeMission(mission);
    }

    /**
     * The service start is requested on every call, even when missions are already queued.
     */
    public synchronized void executeNormalMission(Mission mission) {
        Logger.info(TAG + "executeMission mission: " + mission.getMissionName());
        this.normalMissionList.add(mission);
        startNormalWorkService();
    }

    /**
     * DelayMission is tested first; a NotNowMission that is neither a DelayMission nor a
     * TimerMission is only logged.
     */
    public void executeNotNowMission(NotNowMission notNowMission) {
        Logger.info("CoreServer A1executeNotNowMission:" + notNowMission);
        if (notNowMission instanceof DelayMission) {
            executeDelayMission((DelayMission) notNowMission);
        } else if (notNowMission instanceof TimerMission) {
            executeTimerMission((TimerMission) notNowMission);
        }
    }

    /**
     * Returns null when the queue is empty, the same condition hasNext reports.
     */
    public synchronized Mission getNextMission() {
        if (!this.normalMissionList.isEmpty()) {
            return this.normalMissionList.remove(0);
        }
        return null;
    }

    /**
     * Returns null when nothing is stored under the name; removal means each stored mission is
     * handed out once.
     */
    public synchronized Mission getNextSimpleMission(String missionName) {
        return this.simpleMissionMap.remove(missionName);
    }

    /**
     * Always returns true so the Handler does nothing further, and exceptions are logged rather
     * than rethrown, so one failing mission cannot break the main looper.
     */
    @Override // android.os.Handler.Callback
    public boolean handleMessage(@NonNull Message msg) {
        try {
            if (msg.obj instanceof TimerMission) {
                // getInstance() is this same shared instance, so the mission goes through the
                // normal executeMission path.
                getInstance().executeMission((Mission) msg.obj);
                // A copy is re-armed with time as its delay. With a positive time this makes the
                // mission repeat; a targetTime-only mission's copy has a one-day time, so it waits
                // one day until its next run.
                TimerMission mission_copy = ((TimerMission) msg.obj).copy();
                this.handler.removeMessages(mission_copy.getMissionName().hashCode());
                Handler handler = this.handler;
                handler.sendMessageDelayed(handler.obtainMessage(mission_copy.getMissionName().hashCode(), mission_copy), mission_copy.time);
            }
            // Delay missions run once and are not re-armed.
            if (msg.obj instanceof DelayMission) {
                getInstance().executeMission((Mission) msg.obj);
            }
        } catch (Exception e) {
            Logger.error(TAG + "handleMessage exception: " + e);
        }
        return true;
    }

    public synchronized boolean hasNext() {
        return !this.normalMissionList.isEmpty();
    }

    /**
     * A missing StartMode annotation counts as NORMAL; if the normal path throws, the mission
     * falls back to the job path.
     */
    public synchronized void realExecuteMission(Mission mission) {
        StartMode missionModel = mission.getClass().getAnnotation(StartMode.class);
        if (missionModel != null && missionModel.value() != StartMode.ModeType.NORMAL) {
            executeSimpleMission(mission);
        } else {
            try {
                executeNormalMission(mission);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("executeMission error! use job execute.error message:" + e.getMessage());
                executeSimpleMission(mission);
            }
        }
    }

    /**
     * Answers false while the user is locked without asking WorkManager. Otherwise it looks up the
     * name-derived UUID, which timer work uses as its id, and blocks the calling thread on
     * Future.get until WorkManager answers; a null WorkInfo or a failed lookup yields false.
     */
    public boolean workManagerMissionExist(String taskName) {
        if (!this.userManager.isUserUnlocked()) {
            return false;
        }
        Logger.info("workManagerMissionExist:" + taskName);
        Future<WorkInfo> workInfoFuture = WorkManager.getInstance(Application.getCurrent()).getWorkInfoById(UuidHelper.nameToUuid(taskName));
        try {
            if (workInfoFuture.get() != null) {
                return true;
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            Logger.error("alwaysDelayMissionExist error " + e.getMessage());
        }
        Logger.info("workManagerMissionExist: false");
        return false;
    }

    /**
     * Initialization-on-demand holder: INSTANCE is built when Holder is first used, and JVM class
     * initialization makes that creation happen once across threads.
     */
    public static class Holder {
        private static final CoreServer INSTANCE = new CoreServer();

        private Holder() {
        }

        public static CoreServer get() {
            return INSTANCE;
        }
    }
}
