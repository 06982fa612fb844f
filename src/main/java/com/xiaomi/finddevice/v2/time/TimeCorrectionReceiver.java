package com.xiaomi.finddevice.v2.time;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.xiaomi.finddevice.common.util.ForegroundService;

import miui.cloud.common.XLogger;

/**
 * Service (started as a foreground service, despite its name) that takes the time-correction
 * requests sent after TLS errors (action com.xiaomi.finddevice.CORRECT_TIME) and queues
 * TimeCorrectionTask, which compares the clock with the server's and sets it when they differ.
 */
public class TimeCorrectionReceiver extends Service {
    public static final String ACTION_CORRECT_TIME = "com.xiaomi.finddevice.CORRECT_TIME";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ForegroundService.startSilently(this);
        if (intent != null && ACTION_CORRECT_TIME.equals(intent.getAction())) {
            XLogger.logi("time correction requested");
            // The task runs on its persistent queue, so the service can stop right away.
            TimeCorrectionTask.doAll();
        } else {
            XLogger.logi("unknown time correction intent " + intent);
        }
        ForegroundService.stop(this, startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
