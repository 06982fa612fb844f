/*
 * Routes app logging to android.util.Log at the debug, info, verbose, warn and error levels. Every
 * tag gets the prefix "dist:" plus the last dot-separated segment of the process name. The *Format
 * variants run String.format first. If the pattern and the arguments don't match, they log the raw
 * pattern followed by Arrays.toString of the arguments instead of throwing. A static loggable flag
 * is seeded from Log.isLoggable for DIST_LOG at VERBOSE and can be replaced through setLoggable.
 * Among the logging methods, traceCaller is the one that emits only when that flag is set.
 */
package app.dist;

import android.app.Application;
import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

public final class DistLogger {
    public static boolean loggable;

    static {
        // Evaluated once, when the class loads. A later change to the DIST_LOG property is not
        // picked up unless setLoggable is called.
        loggable = Log.isLoggable("DIST_LOG", Log.VERBOSE);
    }

    /**
     * Keeps only the text after the last dot, so process "com.foo.app" with tag "Net" gives
     * "dist:app:Net". A name without a dot is kept whole, because lastIndexOf returns -1 and
     * substring then starts at 0. A null process name gives just "dist:" plus the tag.
     */
    public static String buildTag(int level, String tag) {
        String process = Application.getProcessName();
        if (process != null) {
            process = process.substring(process.lastIndexOf(".") + 1) + ":";
        } else {
            process = "";
        }
        return "dist:" + process + tag;
    }

    public static void debug(String tag, String message) {
        // The message still passes through String.format with a null argument array, so a percent
        // sign matters. For example, "50%" throws UnknownFormatConversionException, and the
        // fallback logs it as "50%null".
        debugFormat(tag, message, (Object[]) null);
    }

    public static void debugFormat(String tag, String format, Object... arguments) {
        try {
            logDebug(tag, String.format(format, arguments));
        } catch (IllegalFormatException e) {
            // Fallback for a mismatched pattern. For example, format "%d" with argument "x" is
            // logged as "%d[x]" rather than letting the exception reach the caller.
            logDebug(tag, format + Arrays.toString(arguments));
        }
    }

    public static void logDebug(String tag, String message) {
        if (isLoggable()) {
            Log.d(buildTag(Log.DEBUG, tag), message);
        } else {
            Log.d(buildTag(Log.DEBUG, tag), message);
        }
    }

    public static void error(String tag, String message) {
        errorThrowable(tag, message, null);
    }

    public static void errorThrowable(String tag, String message, Throwable throwable) {
        logError(tag, message, throwable);
    }

    public static void errorFormat(String tag, String format, Object... args) {
        errorFormatThrowable(tag, null, format, args);
    }

    /**
     * The throwable comes before the format so the varargs can stay last. It is attached in both
     * the formatted path and the fallback path.
     */
    public static void errorFormatThrowable(String tag, Throwable throwable, String format, Object... args) {
        try {
            errorThrowable(tag, String.format(format, args), throwable);
        } catch (IllegalFormatException e) {
            errorThrowable(tag, format + Arrays.toString(args), throwable);
        }
    }

    public static void logError(String tag, String message, Throwable throwable) {
        if (isLoggable()) {
            Log.e(buildTag(Log.ERROR, tag), message, throwable);
        } else {
            Log.e(buildTag(Log.ERROR, tag), message, throwable);
        }
    }

    public static void info(String tag, String message) {
        // Same as debug: the plain message is treated as a format string with no arguments.
        infoFormat(tag, message, (Object[]) null);
    }

    public static void infoFormat(String tag, String format, Object... args) {
        try {
            logInfo(tag, String.format(format, args));
        } catch (IllegalFormatException e) {
            logInfo(tag, format + Arrays.toString(args));
        }
    }

    public static void infoIf(String tag, boolean condition, String message) {
        if (condition) {
            DistLogger.info(tag, message);
        }
    }

    public static boolean isLoggable() {
        return loggable;
    }

    public static void logInfo(String tag, String message) {
        if (isLoggable()) {
            Log.i(buildTag(Log.INFO, tag), message);
        } else {
            Log.i(buildTag(Log.INFO, tag), message);
        }
    }

    public static void traceCaller(String tag) {
        if (isLoggable()) {
            // Frame 0 of a fresh Throwable is traceCaller itself, so frame 1 is the method that
            // called it. Its name is logged at debug level, e.g. "onCreate()".
            debug(tag, new Throwable().getStackTrace()[1].getMethodName() + "()");
        }
    }

    public static void logVerbose(String tag, String message) {
        if (isLoggable()) {
            Log.v(buildTag(Log.VERBOSE, tag), message);
        } else {
            Log.v(buildTag(Log.VERBOSE, tag), message);
        }
    }

    public static void logWarn(String tag, String message, Throwable throwable) {
        if (isLoggable()) {
            // Log.getStackTraceString returns an empty string for a null throwable, so warn(tag,
            // message) logs the message followed by a bare newline.
            Log.w(buildTag(Log.WARN, tag), message + "\n" + Log.getStackTraceString(throwable));
        } else {
            Log.w(buildTag(Log.WARN, tag), message + "\n" + Log.getStackTraceString(throwable));
        }
    }

    public static void setLoggable(boolean loggable) {
        DistLogger.loggable = loggable;
    }

    public static void verboseFormat(String tag, String format, Object... args) {
        try {
            logVerbose(tag, String.format(format, args));
        } catch (IllegalFormatException e) {
            logVerbose(tag, format + Arrays.toString(args));
        }
    }

    public static void warn(String tag, String message) {
        warnThrowable(tag, message, null);
    }

    public static void warnThrowable(String tag, String message, Throwable throwable) {
        logWarn(tag, message, throwable);
    }

    public static void warnFormat(String tag, String format, Object... args) {
        try {
            warn(tag, String.format(format, args));
        } catch (IllegalFormatException e) {
            warn(tag, format + Arrays.toString(args));
        }
    }

    public static void warnException(String tag, Throwable throwable) {
        // The message is null here, so the logged text starts with "null", then a newline and the
        // stack trace.
        warnThrowable(tag, null, throwable);
    }

}
