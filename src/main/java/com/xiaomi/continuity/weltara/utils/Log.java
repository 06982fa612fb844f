/*
 * Wraps android.util.Log with a minimum level, which can come from a Settings.System string or
 * from setLogLevel, and which debugEnabled can bypass. init stores the application context and
 * registers a ContentObserver on that setting. When the setting changes, the observer parses it
 * into a level and tells the registered LogListener. Each logging call goes through printLog,
 * which filters by level, formats the message, offers it to an optional LogCallback, and otherwise
 * sends it to the matching android.util.Log method. All state is static and shared by every
 * caller.
 */
package com.xiaomi.continuity.weltara.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Keep;

import androidx.annotation.NonNull;

import util.BackgroundHandler;

import java.util.IllegalFormatException;
import java.util.Objects;

/**
 * 日志类， 主要提供打印日志的功能，可以设置屏蔽指定级别的日志，日志级别可以由系统设置控制，也可以由应用设置
 *
 * 说明：
 * 1、对外提供设置LogLevel的方法
 * 2、监听系统设置 com.xiaomi.continuity.log 的变化，并且将对应的level设置到本地缓存
 * 3、提供init/unInit/setLogLevel接口
 */
@Keep
public final class Log {
    private static final String KEY = "com.xiaomi.continuity.log";

    @SuppressLint("StaticFieldLeak")
    private static LogSettingContentObserver sLogSettingContentObserver;

    @SuppressLint("StaticFieldLeak")
    private static Context sContext;

    /**
     * Messages with a lower priority are dropped. With the default INFO (4), DEBUG (3) and VERBOSE
     * (2) calls print nothing unless sIsDebug is set.
     */
    private static int sLogLevel = android.util.Log.INFO;

    private static boolean sIsDebug;

    private static LogListener sLogSettingObserver;

    private static LogCallback sLogCallback;

    private Log() {
    }

    /**
     * 初始化
     *
     * @param context 上下文对象
     */
    public static void init(@NonNull Context context) {
        Objects.requireNonNull(context);
        // Stored for the observer and for registerLogSettingObserver, whose background read needs
        // a non-null context. Calling that method before init makes getSetting throw on the
        // background thread.
        sContext = context.getApplicationContext();
        registerSettingsObserver(sContext);
    }

    /**
     * 反初始化
     *
     * @param context 上下文对象
     */
    public static void unInit(@NonNull Context context) {
        Objects.requireNonNull(context);
        // Only unregisters and clears the observer; sContext and the current level stay as they
        // are, and a later init builds a new observer.
        unRegisterSettingsObserver(context);
    }

    /**
     * 设置log 的回调，并在后台线程读取一次当前的系统设置
     *
     * @param logListener LogSettingObserver
     */
    public static void registerLogSettingObserver(LogListener logListener) {
        sLogSettingObserver = logListener;
        if (logListener != null) {
            BackgroundHandler
                .getInstance()
                .post(
                    () -> {
                        String setting = Log.getSetting(sContext, KEY);
                        if (!TextUtils.isEmpty(setting)) {
                            int level = toLogLevel(setting);
                            // The level is applied even if another listener has since replaced
                            // this one; only the callback is skipped in that case, so a replaced
                            // listener is not notified.
                            sLogLevel = level;
                            if (sLogSettingObserver == logListener) {
                                logListener.onLogLevelChanged(level);
                            }
                        }
                    });
        }
    }

    /**
     * 设置日志回调，回调返回true时不再打印系统日志
     *
     * @param logCallback 日志回调
     */
    public static void registerLogCallback(LogCallback logCallback) {
        // Passing null removes the callback, after which every message that passes the level check
        // goes to android.util.Log.
        sLogCallback = logCallback;
    }

    /**
     * 获取设置的值
     *
     * @param context 上下文对象
     * @param key key
     * @return 设置的值
     */
    public static String getSetting(Context context, String key) {
        return getSystemSetting(context, key);
    }

    /**
     * 打印VERBOSE 日志
     *
     * @param tag 标签
     * @param msg 日志
     * @param args 参数
     */
    public static void v(String tag, String msg, Object... args) {
        printLog(android.util.Log.VERBOSE, tag, null, msg, args);
    }

    /**
     * 打印INFO 日志
     *
     * @param tag 标签
     * @param msg 日志
     * @param args 参数
     */
    public static void i(String tag, String msg, Object... args) {
        printLog(android.util.Log.INFO, tag, null, msg, args);
    }

    /**
     * 打印WARN 日志
     *
     * @param tag 标签
     * @param msg 日志
     * @param args 参数
     */
    public static void w(String tag, String msg, Object... args) {
        printLog(android.util.Log.WARN, tag, null, msg, args);
    }

    /**
     * 打印DEBUG 日志
     *
     * @param tag 标签
     * @param msg 日志
     * @param args 参数
     */
    public static void d(String tag, String msg, Object... args) {
        printLog(android.util.Log.DEBUG, tag, null, msg, args);
    }

    /**
     * 打印ERROR 日志
     *
     * @param tag 标签
     * @param msg 日志
     * @param throwable throwable
     * @param args 参数
     */
    public static void e(String tag, String msg, Throwable throwable, Object... args) {
        printLog(android.util.Log.ERROR, tag, throwable, msg, args);
    }

    /**
     * 打印WARN 日志
     *
     * @param tag 标签
     * @param throwable 日志
     */
    public static void w(String tag, Throwable throwable) {
        // With a null format, formatString yields an empty message, so only the throwable's text
        // is logged.
        printLog(android.util.Log.WARN, tag, throwable, null);
    }

    /**
     * 打印ERROR 日志
     *
     * @param tag 标签
     * @param msg 日志
     * @param args 参数
     */
    public static void e(String tag, String msg, Object... args) {
        e(tag, msg, null, args);
    }
    /**
     * 打印TRACE 日志
     *
     * @param tag 标签
     * @param msg 日志
     * @param traceStartTime 开始时间
     */
    public static void traceEnd(String tag, String msg, long traceStartTime) {
        // Writes at INFO directly, skipping both the level check and the LogCallback. For example,
        // traceStartTime 1000 with the clock now at 1250 gives "msg consume: 250".
        android.util.Log.i(tag, msg + " consume: " + (SystemClock.elapsedRealtime() - traceStartTime));
    }

    /**
     * 设置日志的级别
     *
     * @param logLevel 日志的级别
     */
    public static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }

    /**
     * 得到字符串日志的级别
     *
     * @param logLevel 日志字符串
     * @return int 日志级别
     */
    public static int parseLogLevel(String logLevel) {
        return toLogLevel(logLevel);
    }

    /**
     * 获取当前的Log level
     *
     * @return 日志级别
     */
    public static int getLogLevel() {
        return sLogLevel;
    }

    /**
     * debug enable
     *
     * @param isDebug 如果设置了debug = true，那么忽略日志级别，所有日志都会打印
     */
    public static void debugEnabled(boolean isDebug) {
        sIsDebug = isDebug;
    }

    /**
     * 记录开始时间
     *
     * @return 开机以来经过的毫秒数
     */
    public static long markStart() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * 打印log
     *
     * @param priority 日志的级别
     * @param tag 日志的标签
     * @param throwable 日志的throwable
     * @param format 日志的format
     * @param args 日志参数
     */
    public static void printLog(
        int priority, String tag, final Throwable throwable, final String format, Object... args) {
        // Android priorities rise from VERBOSE (2) to ERROR (6), so priority < sLogLevel means
        // less severe than the threshold.
        if (!sIsDebug && priority < sLogLevel) {
            return;
        }

        // A null tag becomes an empty string before it reaches the callback or android.util.Log.
        if (tag == null) {
            tag = "";
        }
        final String msg = formatString(format, args);

        // Read into a local once, so a concurrent registerLogCallback cannot swap the callback
        // between the null check and the call.
        final LogCallback logCallback = sLogCallback;
        if (logCallback != null && logCallback.onLog(priority, tag, msg, throwable)) {
            return;
        }

        switch (priority) {
            case android.util.Log.VERBOSE:
                if (throwable == null) {
                    android.util.Log.v(tag, msg);
                } else {
                    android.util.Log.v(tag, msg, throwable);
                }
                break;
            case android.util.Log.DEBUG:
                if (throwable == null) {
                    android.util.Log.d(tag, msg);
                } else {
                    android.util.Log.d(tag, msg, throwable);
                }
                break;
            case android.util.Log.INFO:
                if (throwable == null) {
                    android.util.Log.i(tag, msg);
                } else {
                    android.util.Log.i(tag, msg, throwable);
                }
                break;
            case android.util.Log.WARN:
                if (throwable == null) {
                    android.util.Log.w(tag, msg);
                } else {
                    android.util.Log.w(tag, msg, throwable);
                }
                break;
            case android.util.Log.ERROR:
                if (throwable == null) {
                    android.util.Log.e(tag, msg);
                } else {
                    android.util.Log.e(tag, msg, throwable);
                }
                break;
            // Priorities outside VERBOSE to ERROR, such as ASSERT, pass the filter but are not
            // written to android.util.Log, though the callback has already seen them.
            default:
                // ignore
                break;
        }
    }

    /**
     * print method
     *
     * @param tag log tag
     */
    public static void printMethod(String tag) {
        if (isDebug()) {
            // Index 1 of the new Throwable's stack is the method that called printMethod, so its
            // name is logged in a form such as "onCreate()".
            d(tag, new Throwable().getStackTrace()[1].getMethodName() + "()");
        }
    }

    /**
     * 是否Debug
     *
     * @return true/false
     */
    public static boolean isDebug() {
        return sIsDebug;
    }

    private static String formatString(final String format, final Object... args) {
        if (format == null) {
            return "";
        }

        // Without args the format is returned untouched, so a literal % in a plain message is not
        // interpreted. With args, a format that does not fit them falls back to the raw format
        // text.
        if (args == null || args.length == 0) {
            return format;
        }

        try {
            return String.format(format, args);
        } catch (IllegalFormatException ex) {
            // ignore
        }
        return format;
    }

    private static String getSystemSetting(@NonNull Context context, @NonNull String name) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(name);
        return Settings.System.getString(context.getContentResolver(), name);
    }

    private static void registerSettingsObserver(Context context) {
        // The observer is reused across repeated init calls, and each call registers it again.
        if (sLogSettingContentObserver == null) {
            sLogSettingContentObserver = new LogSettingContentObserver(context);
        }
        context
            .getContentResolver()
            .registerContentObserver(
                Settings.System.getUriFor(KEY), false, sLogSettingContentObserver);
    }

    private static void unRegisterSettingsObserver(Context context) {
        if (sLogSettingContentObserver != null) {
            context.getContentResolver().unregisterContentObserver(sLogSettingContentObserver);
            sLogSettingContentObserver = null;
        }
    }

    private static int toLogLevel(String levelStr) {
        if (TextUtils.isEmpty(levelStr)) {
            return android.util.Log.INFO;
        }
        // Matching is case-insensitive, and "info" or any unknown word falls to the default. For
        // example, "WARN" gives WARN (5) and "loud" gives INFO (4).
        switch (levelStr.toLowerCase()) {
            case "error":
                return android.util.Log.ERROR;
            case "warn":
                return android.util.Log.WARN;
            case "debug":
                return android.util.Log.DEBUG;
            case "verbose":
                return android.util.Log.VERBOSE;
            default:
                return android.util.Log.INFO;
        }
    }

    /**
     * Returning true marks the message as handled and stops printLog from writing it to
     * android.util.Log. The callback sees messages only after the level filter.
     */
    public interface LogCallback {
        boolean onLog(int priority, String tag, String msg, Throwable throwable);
    }

    /**
     * Called with the parsed level after the setting is read, both from the background read and
     * from the ContentObserver.
     */
    public interface LogListener {
        void onLogLevelChanged(int level);
    }

    /**
     * 监听系统设置中日志级别的变化
     */
    public static class LogSettingContentObserver extends ContentObserver {
        public final Context context;

        public LogSettingContentObserver(Context context) {
            // Callbacks are delivered on the main looper, so onChange and the LogListener run on
            // the main thread.
            super(new Handler(Looper.getMainLooper()));
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            String path = uri.getLastPathSegment();
            // Other URIs are ignored. An empty or missing value leaves the current level unchanged
            // rather than resetting it to INFO.
            if (path == null || !path.equals(KEY)) {
                return;
            }
            String levelStr = getSetting(context, path);
            if (!TextUtils.isEmpty(levelStr)) {
                setLogLevel(parseLogLevel(levelStr));
                LogListener logSettingObserver = getLogSettingObserver();
                if (logSettingObserver != null) {
                    logSettingObserver.onLogLevelChanged(getLogLevel());
                }
            }
        }
    }

    public static LogListener getLogSettingObserver() {
        return sLogSettingObserver;
    }
}
