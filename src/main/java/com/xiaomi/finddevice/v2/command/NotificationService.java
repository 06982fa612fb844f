package com.xiaomi.finddevice.v2.command;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.device.common.ForegroundNotifications;

import app.proxy.Logger;

public class NotificationService extends Service {

    public static final String TAG = "NotificationService";

    public final void stopSelfWithStartId(int startId) {
        Logger.info(TAG, "stopService startId: " + startId);
        ForegroundNotifications.stopForegroundWithId(this, startId);
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        handleTimeout(startId, fgsType);
    }

    public void handleTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        Logger.info("onTimeout");
        ForegroundNotifications.stopForegroundAndSelf(NotificationService.this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String userName;
        Logger.info(TAG, "onStartCommand startId: " + startId);

        if (intent != null) {
            userName = intent.getStringExtra("userName");
        } else {
            userName = "";
        }

        // Always promotes to the foreground; a missing intent or name shows an empty user name.
        // The service never stops itself here.
        ForegroundNotifications.showShareRemovedForeground(this, userName == null ? "" : userName);

        return START_NOT_STICKY;
    }
}
