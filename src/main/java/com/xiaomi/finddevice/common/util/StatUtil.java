/*
 * Counts statistics events by sending an explicit broadcast to a fixed stat receiver in a separate
 * cloud-service app; the two record methods pass fixed category and key strings to
 * performRecordCountEvent.
 */
package com.xiaomi.finddevice.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import miui.cloud.common.XLogger;

public class StatUtil {

    public static void recordVerifyFindDeviceNotificationShowEvent(Context context) {
        performRecordCountEvent(context, "category_finddevice",
                "key_finddevice_notification_show");
    }

    public static void recordVerifyFindDeviceNotificationClickEvent(Context context) {
        performRecordCountEvent(context, "category_finddevice",
                "key_finddevice_notification_click");
    }

    /**
     * Sends a count event to the cloud service's stat broadcast receiver.
     */
    public static void performRecordCountEvent(Context context, String boostCleaned,
                                               String keyBoostCleaned) {
        Intent intent = new Intent("com.xiaomi.action.BRIVATOR_STAT");
        intent.setComponent(new ComponentName("com.miui.cloudservice", "com.miui.cloudservice.stat.StatBroadcastReceiver"));
        intent.putExtra("extra_stat_type", 0);
        intent.putExtra("extra_stat_category", boostCleaned);
        intent.putExtra("extra_stat_key", keyBoostCleaned);
        try {
            context.sendBroadcast(intent);
        } catch (SecurityException e) {
            XLogger.log(e);
        } catch (IllegalStateException e) {
            XLogger.log(e);
        }
    }
}
