/*
 * Starts services in the foreground and stops them again. startSilently(Context, Intent) launches
 * a service with startForegroundService, and that service must then promote itself.
 * startSilently(Service) does the promotion by posting a low-importance notification on the
 * FGS_HIDE channel. stop removes the foreground state and stops the service.
 */
package com.xiaomi.finddevice.common.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.finddevice.R;

import miui.cloud.common.XLogger;

public class ForegroundService {
    public static void startSilently(Context context, Intent intent) {
        XLogger.logi("start fg service " + intent.toString());
        context.startForegroundService(intent);
    }

    public static void startSilently(Service service) {
        XLogger.logi("service notify fg " + service);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating the channel on every call is allowed, because an existing channel with the same
        // id is not duplicated.
        NotificationChannel channel = new NotificationChannel("FGS_HIDE", service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);

        nm.createNotificationChannel(channel);

        Notification.Builder builder = new Notification.Builder(service)
                .setContentTitle(service.getString(R.string.app_name))
                .setContentText(service.getString(R.string.passport_notification_processing))
                .setSmallIcon(R.drawable.application)
                .setChannelId("FGS_HIDE");

        Intent fakeIntent = new Intent();
        // Tapping the notification opens a cloud-service activity chosen by build region; only the
        // non-international target gets the intent_source extra.
        if (MiuiBuild.IS_INTERNATIONAL_BUILD) {
            fakeIntent.setComponent(new ComponentName("com.miui.cloudservice",
                    "com.miui.cloudservice" + ".ui.BrivaTorFindDeviceStatusActivity"));
        } else {
            fakeIntent.setComponent(new ComponentName("com.miui.cloudservice",
                    "com.miui.cloudservice" + ".ui.ShareLocationProxyActivity"));
            fakeIntent.putExtra("intent_source", "finddevice-notification");
        }
        fakeIntent.setPackage("com.miui.cloudservice");
        fakeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT replaces any earlier matching pending intent with request code 0, so
        // the latest extras are the ones delivered.
        PendingIntent pi = PendingIntent.getActivity(service, 0, fakeIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pi);

        service.startForeground(14, builder.build());
    }

    public static void stop(Service service, int dod) {
        XLogger.logi("service stop fg " + service);

        service.stopForeground(1);
        // stopSelf(dod) stops the service only if dod matches the id of its most recent start
        // request.
        service.stopSelf(dod);
    }
}
