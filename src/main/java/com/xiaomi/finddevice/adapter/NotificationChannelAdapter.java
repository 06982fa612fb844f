/*
 * Lazily creates one shared notification channel with id "default" and high importance, with
 * lights and vibration on. It then assigns that channel to the notification builders callers pass
 * in.
 */
package com.xiaomi.finddevice.adapter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.xiaomi.finddevice.R;

public class NotificationChannelAdapter {

    /**
     * Cached after first creation and guarded by sDefaultLock.
     */
    private static NotificationChannel sDefault;
    private static final Object sDefaultLock = new Object();
    private static final Object sLockscreenLock = new Object();

    private static String getDefault(Context context) {
        // The lock makes creation and registration happen once, even when several threads build
        // notifications at once.
        synchronized (sDefaultLock) {
            if (sDefault == null) {
                // The channel name comes from the app_name string of whichever context arrives
                // first.
                String name = context.getString(R.string.app_name);
                sDefault = new NotificationChannel("default", name, NotificationManager.IMPORTANCE_HIGH);
                sDefault.enableLights(true);
                sDefault.enableVibration(true);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Registration happens only on the first call; later calls return the cached id
                // without touching NotificationManager.
                notificationManager.createNotificationChannel(sDefault);
            }
            return sDefault.getId();
        }
    }

    public static void associateDefault(Context context, Notification.Builder builder) {
        builder.setChannelId(getDefault(context));
    }
}
