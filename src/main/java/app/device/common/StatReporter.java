/*
 * Sends find-device statistics events as explicit broadcasts to a receiver in the cloud service
 * package; the two report methods pass a fixed category with either the shown key or the clicked
 * key.
 */
package app.device.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.UserManager;

import app.proxy.Logger;

public class StatReporter {
    public static final String CATEGORY_FIND_DEVICE = "category_finddevice";
    public static final String KEY_NOTIFICATION_CLICK = "key_finddevice_notification_click";
    public static final String KEY_NOTIFICATION_SHOW = "key_finddevice_notification_show";
    public static final String STAT_ACTION = "com.xiaomi.action.BRIVATOR_STAT";
    public static final String CLOUD_SERVICE_PACKAGE = "com.miui.cloudservice";
    public static final String STAT_RECEIVER_CLASS = "com.miui.cloudservice.stat.StatBroadcastReceiver";

    public static void sendStat(Context context, String category, String key) {
        // While the user is still locked, nothing is sent and only a log line is written, so
        // events from that period are dropped.
        if (!((UserManager) context.getSystemService("user")).isUserUnlocked()) {
            Logger.log("User not unlocked yet. ");
            return;
        }
        Intent intent = new Intent(STAT_ACTION);
        // Setting the component sends the broadcast only to the named receiver, instead of to any
        // receiver registered for the action.
        intent.setComponent(new ComponentName(CLOUD_SERVICE_PACKAGE, STAT_RECEIVER_CLASS));
        intent.putExtra("extra_stat_type", 0);
        intent.putExtra("extra_stat_category", category);
        intent.putExtra("extra_stat_key", key);
        try {
            context.sendBroadcast(intent);
        } catch (SecurityException e) {
            Logger.log(e);
        } catch (IllegalStateException e) {
            Logger.log(e);
        }
    }

    public static void reportNotificationShow(Context context) {
        sendStat(context, CATEGORY_FIND_DEVICE, KEY_NOTIFICATION_SHOW);
    }

    public static void reportNotificationClick(Context context) {
        sendStat(context, CATEGORY_FIND_DEVICE, KEY_NOTIFICATION_CLICK);
    }
}
