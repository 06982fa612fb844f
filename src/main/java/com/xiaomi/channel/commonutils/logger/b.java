package com.xiaomi.channel.commonutils.logger;

import android.util.Log;

/**
 * Log entry of the push SDK's common utilities: a(Throwable) writes a caught exception.
 */
public class b {
    public static final String TAG = "MiPush";

    public static void a(Throwable throwable) {
        Log.e(TAG, "", throwable);
    }
}
