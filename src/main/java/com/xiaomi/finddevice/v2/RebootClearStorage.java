/*
 * Keeps three long timestamps (first request, cloud time and sync time) in a private
 * SharedPreferences file inside device-protected storage, which Android lets apps read before the
 * user first unlocks after boot. Each getter returns -1 when its key was never stored or was
 * cleared. clearAllAfterRebootCompleted removes every key at once.
 */
package com.xiaomi.finddevice.v2;

import android.content.Context;
import android.content.SharedPreferences;

import app.proxy.Logger;

public class RebootClearStorage {
    private static final String SP_NAME = "reboot_clear_storage";
    private static final String SP_KEY_STRING_FIRST_REQUEST_TIME = "sp_key_string_first_request_time";
    private static final String SP_KEY_STRING_CLOUD_TIME = "sp_key_string_cloud_time";
    private static final String SP_KEY_SYNC_TIME_REQUEST = "sp_key_sync_time_request";

    public static void clearAllAfterRebootCompleted(Context context) {
        Logger.i("clear all when reboot completed");
        get(context).edit().clear().apply();
    }

    public static SharedPreferences get(Context context) {
        return context.createDeviceProtectedStorageContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static long getCloudTime(Context context) {
        return get(context).getLong(SP_KEY_STRING_CLOUD_TIME, -1L);
    }

    public static long getFirstRequestTime(Context context) {
        return get(context).getLong(SP_KEY_STRING_FIRST_REQUEST_TIME, -1L);
    }

    public static long getSyncTime(Context context) {
        return get(context).getLong(SP_KEY_SYNC_TIME_REQUEST, -1L);
    }

    /**
     * The put methods use synchronous commit, so the value is on disk when they return. Clearing
     * uses asynchronous apply.
     */
    public static void putCloudTime(Context context, long time) {
        get(context).edit().putLong(SP_KEY_STRING_CLOUD_TIME, time).commit();
    }

    public static void putFirstRequestTime(Context context, long time) {
        get(context).edit().putLong(SP_KEY_STRING_FIRST_REQUEST_TIME, time).commit();
    }

    public static void putSyncTime(Context context, long time) {
        get(context).edit().putLong(SP_KEY_SYNC_TIME_REQUEST, time).commit();
    }
}
