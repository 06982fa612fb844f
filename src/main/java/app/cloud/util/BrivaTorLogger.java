/*
 * Thin wrappers over android.util.Log for the verbose, debug, info, warn and error levels. Each
 * level has a form with the fixed tag and a form with a caller-supplied tag, and debug and info
 * have only those two. Warn and error also have forms that take an exception, whose stack trace
 * Log appends to the message. Every call goes straight to the platform logger, which applies its
 * own filtering.
 */
package app.cloud.util;

import android.util.Log;

public class BrivaTorLogger {
    public static final boolean ENABLED = true;
    /**
     * This tag differs from BrivaTorConstants.TAG, so output from the two shows up under different
     * logcat tags.
     */
    public static final String TAG = "BrivaTorLog";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debugWithTag(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    /**
     * The exception goes to Log, which writes its stack trace after the message.
     */
    public static void errorWithException(String message, Exception e) {
        Log.e(TAG, message, e);
    }

    public static void errorWithTag(String tag, String message) {
        Log.e(tag, message);
    }

    public static void errorWithTagAndException(String tag, String message, Exception e) {
        Log.e(tag, message, e);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void infoWithTag(String tag, String message) {
        Log.i(tag, message);
    }

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void verboseWithTag(String tag, String message) {
        Log.v(tag, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void warnWithException(String message, Exception e) {
        Log.w(TAG, message, e);
    }

    public static void warnWithTag(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warnWithTagAndException(String tag, String message, Exception e) {
        Log.w(tag, message, e);
    }
}
