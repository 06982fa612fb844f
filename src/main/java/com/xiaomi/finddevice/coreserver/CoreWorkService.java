package com.xiaomi.finddevice.coreserver;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

import app.device.common.ForegroundNotifications;

import app.proxy.Logger;

/**
 * Foreground service that runs the normal missions CoreServer queues. Each start drains the queue
 * into MissionRunnerManager; when the last mission has ended and the queue is empty, the service
 * stops. While it is stopping, CoreServer leaves a finishingListener, which is run once the
 * service is gone so the new missions get a fresh start.
 */
public class CoreWorkService extends Service implements MissionEndListener {
    static final AtomicBoolean finishing = new AtomicBoolean(false);
    static volatile FinishingListener finishingListener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int lastStartId;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("CoreWorkService create");
        MissionRunnerManager.getInstance().addEndListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ForegroundNotifications.startHiddenForegroundDefault(this);
        lastStartId = startId;
        Mission mission;
        while ((mission = CoreServer.getInstance().getNextMission()) != null) {
            MissionRunnerManager.getInstance().executeMission(mission);
        }
        stopIfIdle();
        return START_NOT_STICKY;
    }

    @Override
    public void onMissionEnd(MissionRunner missionRunner, String missionName) {
        mainHandler.post(this::stopIfIdle);
    }

    /**
     * Runs on the main thread. stopSelfResult with the last start id leaves the service running
     * if a newer start is already on its way.
     */
    private void stopIfIdle() {
        if (CoreServer.getInstance().hasNext() || MissionRunnerManager.getInstance().getRunningCount() > 0) {
            return;
        }
        finishing.set(true);
        stopForeground(STOP_FOREGROUND_REMOVE);
        if (!stopSelfResult(lastStartId)) {
            finishing.set(false);
        } else {
            Logger.info("CoreWorkService finishing");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MissionRunnerManager.getInstance().removeEndListener(this);
        finishing.set(false);
        Logger.info("CoreWorkService destroy");
        FinishingListener listener = finishingListener;
        if (listener != null) {
            listener.onFinished();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public interface FinishingListener {
        void onFinished();
    }
}
