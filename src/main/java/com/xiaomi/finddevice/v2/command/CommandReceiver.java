/*
 * For the owner user only, copies an incoming broadcast's extras into an intent for CommandService
 * and starts that service in the foreground. While CommandService is finishing, the start is
 * queued on its finishingListener list instead and replayed once the flag clears. Every start
 * raises CommandService.startNum first, and onStartCommand lowers it, so the service can tell
 * whether starts are still pending before it winds down.
 */
package com.xiaomi.finddevice.v2.command;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import app.device.common.ForegroundNotifications;
import app.device.common.OwnerChecker;

import app.proxy.Logger;

public class CommandReceiver extends WakefulBroadcastReceiver {
    /**
     * Raises startNum before starting so it matches the decrement in
     * CommandService.onStartCommand; this is the form used when a queued start is replayed.
     */
    public static void startCommandService(Context context, Intent intent) {
        CommandService.startNum.incrementAndGet();
        ForegroundNotifications.startForegroundServiceSafely(context, intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!OwnerChecker.isOwnerUser()) {
            Logger.warn("Not owner user. Do nothing. ");
            return;
        }

        // Forward the extras to CommandService.
        Intent serviceIntent = new Intent(context, CommandService.class);
        serviceIntent.putExtras(intent.getExtras());

        // While finishing is set, the service is on its way down, so the start is cached and run
        // by FinishingResetTask after the flag clears, rather than sent to the instance being torn
        // down.
        if (!CommandService.finishing.get()) {
            CommandService.startNum.incrementAndGet();
            ForegroundNotifications.startForegroundServiceSafely(context, serviceIntent);
        } else {
            Logger.info("CommandService is finishing,cache start request!");
            CommandService.finishingListener.add(() -> {
                startCommandService(context, serviceIntent);
            });
        }

        setResultCode(Activity.RESULT_OK);
    }
}
