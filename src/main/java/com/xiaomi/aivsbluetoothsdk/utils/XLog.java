package com.xiaomi.aivsbluetoothsdk.utils;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdk.interfaces.ILogHook;

/**
 * Static logger of the SDK. Lines below the set level are dropped; the others go to the hook
 * when one is set, else to logcat.
 */
public class XLog {

    public static final String UDSDK_TAG = "UDSDK_";

    private static volatile int sLevel = Log.VERBOSE;
    private static volatile ILogHook sLogHook;

    private XLog() {
    }

    /**
     * level is an android.util.Log priority; 0 (unset) keeps every line.
     */
    public static void setLogHook(int level, ILogHook hook) {
        sLevel = level;
        sLogHook = hook;
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(Log.WARN, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }

    private static void log(int priority, String tag, String msg, Throwable tr) {
        if (priority < sLevel) {
            return;
        }
        ILogHook hook = sLogHook;
        if (hook != null) {
            hook.onLog(priority, tag, msg, tr);
            return;
        }
        String text = msg;
        if (tr != null) {
            text = msg + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag, text == null ? "null" : text);
    }
}
