package com.xiaomi.channel.commonutils.logger;

import android.util.Log;

/**
 * Log entry of the push SDK's common utilities: logException writes a caught exception.
 */
public class PushLog {
    public static final String TAG = "MiPush";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "", throwable);
    }
}
