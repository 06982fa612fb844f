/*
 * Runs as a started service that enters a hidden foreground state on each start. It checks that
 * the code runs as the owner and that an intent arrived, then hands the intent's action to the
 * FindDeviceKeyguardManager singleton. It leaves the foreground state for that startId on every
 * path and returns START_NOT_STICKY. A platform timeout instead stops foreground and the whole
 * service.
 */
package com.xiaomi.finddevice.v2.ui;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import app.device.common.ForegroundNotifications;
import app.device.common.OwnerChecker;

import app.proxy.Logger;

/**
 * Service that forwards lock, unlock and notify intents to FindDeviceKeyguardManager while it
 * briefly runs in the foreground.
 */
public class FindDeviceKeyguardControlReceiver extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Foreground starts before either check, so each early return below can end it with the
        // same startId.
        ForegroundNotifications.startHiddenForegroundDefault(this);
        if (!OwnerChecker.isOwner()) {
            Logger.warn("not owner, skip");
            ForegroundNotifications.stopForegroundWithId(this, startId);
            return START_NOT_STICKY;
        }
        if (intent == null) {
            Logger.warn("null intent");
            ForegroundNotifications.stopForegroundWithId(this, startId);
            return START_NOT_STICKY;
        }
        super.onStartCommand(intent, flags, startId);
        Logger.info("Receive intent " + intent.getAction() + ". ");
        // Actions are matched by exact string comparison. LOCK forwards the whole extras bundle,
        // and UNLOCK takes nothing. NOTIFY unpacks an int code, which is 0 when the extra is
        // absent, and a nested bundle. Any other action is only logged and falls through to the
        // stop call.
        if (intent.getAction().equals("miui.cloud.finddevice.keyguard.LOCK")) {
            FindDeviceKeyguardManager.getInstance().lock(intent.getExtras());
        } else if (intent.getAction().equals("miui.cloud.finddevice.keyguard.UNLOCK")) {
            FindDeviceKeyguardManager.getInstance().unlock();
        } else if (intent.getAction().equals("miui.cloud.finddevice.keygurad.NOTIFY")) {
            int code = intent.getIntExtra("key_notify_code", 0);
            Bundle extra = intent.getBundleExtra("key_notify_extra");
            FindDeviceKeyguardManager.getInstance().notify(code, extra);
        }
        ForegroundNotifications.stopForegroundWithId(this, startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        // The platform callback delegates to handleTimeout, so the stop logic also sits behind a
        // public method.
        handleTimeout(startId, fgsType);
    }

    /**
     * Runs from onTimeout, and it stops the whole service.
     */
    public void handleTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        Logger.error("onTimeout");
        ForegroundNotifications.stopForegroundAndSelf(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
