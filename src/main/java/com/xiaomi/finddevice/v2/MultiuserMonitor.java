/*
 * Sends a broadcast to SecurityPushEventReceiver, as the affected user, whenever a user becomes
 * unlocked. monitor registers one receiver for ACTION_USER_UNLOCKED across all users. It then
 * scans the existing users and posts a notification for each one already unlocked. Both paths end
 * in onUserUnlocked, which logs the user id and sends the broadcast to that user.
 */
package com.xiaomi.finddevice.v2;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.UserInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.os.UserManager;

import com.xiaomi.finddevice.adapter.UserManagerAdapater;
import com.xiaomi.finddevice.v2.securitypush.SecurityPushEventReceiver;

import java.util.List;

import miui.cloud.common.XLogger;

/**
 * Monitor on multiple user events
 */
public class MultiuserMonitor {
    public static void monitor(Context context) {
        // Tell SecurityPush whenever a user gets unlocked
        context.registerReceiverAsUser(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                XLogger.logi(intent);
                // If the user-handle extra is missing, the notification falls back to the system
                // user.
                onUserUnlocked(context,
                        intent.getIntExtra(Intent.EXTRA_USER_HANDLE,
                                UserHandle.USER_SYSTEM));
            }
        }, UserHandle.ALL, new IntentFilter(Intent.ACTION_USER_UNLOCKED),
                null, null);

        // Catch-up notifications are posted to run later on the main thread, not inline within
        // monitor.
        Handler handler = new Handler(Looper.getMainLooper());

        // The posted runnables capture the application context instead of the caller's context.
        final Context appContext = context.getApplicationContext();
        UserManager um = UserManager.get(context);

        // Users already unlocked before registration get notified too
        List<UserInfo> userInfos = um.getUsers();
        // The receiver is already registered at this point, so a user that unlocks just before
        // this check can be notified by both paths.
        if (userInfos != null) {
            for (final UserInfo ui : userInfos) {
                if (UserManagerAdapater.isUserRunningUnlocked(um, ui.getUserHandle())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onUserUnlocked(appContext, ui.id);
                        }
                    });
                }
            }
        }
    }

    private static void onUserUnlocked(Context context, int userId) {
        XLogger.logi("user: " + userId);
        notifySecurityPush(context, userId);
    }

    private static void notifySecurityPush(Context context, int userId) {
        final Intent intent = new Intent("multiusermonitor.user_started");
        // The explicit component limits delivery to SecurityPushEventReceiver in this package.
        intent.setComponent(new ComponentName(context,
                SecurityPushEventReceiver.class));
        // Sending as the unlocked user delivers the broadcast to that user's instance of the
        // receiver.
        context.sendBroadcastAsUser(intent, new UserHandle(userId));
    }
}
