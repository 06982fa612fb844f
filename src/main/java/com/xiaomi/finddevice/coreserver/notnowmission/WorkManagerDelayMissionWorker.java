/*
 * WorkManager entry point that rebuilds a delay mission by reflection and hands it to CoreServer.
 * The class name is read from the input data under KEY_MISSION_CLASS_NAME. The named class needs a
 * public no-argument constructor and must extend AlwaysDelayMission. The new instance is passed to
 * executeMissionFromWorkManager.
 */
package com.xiaomi.finddevice.coreserver.notnowmission;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.proxy.Logger;

import com.xiaomi.finddevice.coreserver.CoreServer;

import java.lang.reflect.Constructor;

import androidx.annotation.NonNull;

public class WorkManagerDelayMissionWorker extends Worker {
    private static final String TAG = "NotNowMissionWorker";
    public static final String KEY_MISSION_NAME = "key_mission_name";
    public static final String KEY_TASK_CLASS_NAME = "key_task_class_name";
    public static final String KEY_MISSION_CLASS_NAME = "key_mission_class_name";

    public WorkManagerDelayMissionWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String missionName = getInputData().getString(KEY_MISSION_NAME);
        String taskClassName = getInputData().getString(KEY_MISSION_CLASS_NAME);
        Logger.logInfo("NotNowMissionWorker" + "doWork start, missionName:" + missionName + " taskClassName:" + taskClassName);
        try {
            // Each of these throws here and lands in the catch below: a missing or null class
            // name, no public no-argument constructor, or a class that is not an
            // AlwaysDelayMission.
            Constructor constructor = Class.forName(taskClassName).getConstructor();
            AlwaysDelayMission missionInstance = (AlwaysDelayMission) constructor.newInstance();
            Logger.log("NotNowMissionWorker doWork success");

            CoreServer.getInstance().executeMissionFromWorkManager(missionInstance);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are only logged, so the mission is simply not run.
            Logger.log("NotNowMissionWorker " + "doWork error, missionName:" + missionName + " missionName Name:" + missionName + " error:" + e.getMessage());
        }

        // Success is returned even after a failure, so WorkManager will not retry this work.
        return Result.success();
    }
}
