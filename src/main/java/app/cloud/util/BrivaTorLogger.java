package app.cloud.util;

import android.util.Log;

public class BrivaTorLogger {
    public static final boolean ENABLED = true;
    public static final String TAG = "BrivaTorLog";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debugWithTag(String format, String str) {
        Log.d(format, str);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void errorWithException(String format, Exception e) {
        Log.e(TAG, format, e);
    }

    public static void errorWithTag(String format, String str) {
        Log.e(format, str);
    }

    public static void errorWithTagAndException(String format, String str, Exception e) {
        Log.e(format, str, e);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void infoWithTag(String format, String str) {
        Log.i(format, str);
    }

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void verboseWithTag(String format, String str) {
        Log.v(format, str);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void warnWithException(String format, Exception e) {
        Log.w(TAG, format, e);
    }

    public static void warnWithTag(String format, String str) {
        Log.w(format, str);
    }

    public static void warnWithTagAndException(String format, String str, Exception e) {
        Log.w(format, str, e);
    }
}
