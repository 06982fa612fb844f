package app.proxy;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * The app's static log facade. Callers pass any number of parts: a message, a tag and a message,
 * or several pieces of a message; the parts are joined with spaces under the app tag. A String
 * part holding format specifiers is formatted with the parts after it, and a Throwable part adds
 * its stack trace. Everything goes to the sink set by setDelegate, which is android.util.Log
 * until the Application installs its own.
 */
public final class Logger {
    public static final String TAG = "FindDevice";

    /**
     * Receives every line; level is an android.util.Log priority.
     */
    public interface LogSink {
        void write(int level, String tag, String message);
    }

    private static final LogSink LOGCAT = new LogSink() {
        @Override
        public void write(int level, String tag, String message) {
            Log.println(level, tag, message);
        }
    };

    private static volatile LogSink sDelegate = LOGCAT;

    private Logger() {
    }

    /**
     * A null sink restores the plain logcat output.
     */
    public static void setDelegate(LogSink sink) {
        sDelegate = sink != null ? sink : LOGCAT;
    }

    public static void v(Object... args) {
        print(Log.VERBOSE, args);
    }

    public static void verbose(Object... args) {
        print(Log.VERBOSE, args);
    }

    public static void trace(Object... args) {
        print(Log.VERBOSE, args);
    }

    public static void d(Object... args) {
        print(Log.DEBUG, args);
    }

    public static void debug(Object... args) {
        print(Log.DEBUG, args);
    }

    public static void logDebug(Object... args) {
        print(Log.DEBUG, args);
    }

    public static void i(Object... args) {
        print(Log.INFO, args);
    }

    public static void info(Object... args) {
        print(Log.INFO, args);
    }

    public static void log(Object... args) {
        print(Log.INFO, args);
    }

    public static void logInfo(Object... args) {
        print(Log.INFO, args);
    }

    public static void logMessage(Object... args) {
        print(Log.INFO, args);
    }

    public static void logNotice(Object... args) {
        print(Log.INFO, args);
    }

    public static void logFormat(Object... args) {
        print(Log.INFO, args);
    }

    public static void w(Object... args) {
        print(Log.WARN, args);
    }

    public static void warn(Object... args) {
        print(Log.WARN, args);
    }

    public static void warnDefaultTag(Object... args) {
        print(Log.WARN, args);
    }

    public static void warnUntagged(Object... args) {
        print(Log.WARN, args);
    }

    public static void e(Object... args) {
        print(Log.ERROR, args);
    }

    public static void error(Object... args) {
        print(Log.ERROR, args);
    }

    public static void logE(Object... args) {
        print(Log.ERROR, args);
    }

    public static void logError(Object... args) {
        print(Log.ERROR, args);
    }

    public static void logException(Object... args) {
        print(Log.ERROR, args);
    }

    /**
     * Logs under the caller's own tag instead of the app tag.
     */
    public static void logWithTag(String tag, Object... args) {
        sDelegate.write(Log.INFO, tag, buildMessage(args));
    }

    /**
     * Logs at the given priority under the caller's tag; the throwable may be null.
     */
    public static void log(int priority, Throwable throwable, String tag, String message) {
        sDelegate.write(priority, tag, buildMessage(message, throwable));
    }

    private static void print(int level, Object... args) {
        sDelegate.write(level, TAG, buildMessage(args));
    }

    /**
     * Joins the parts with spaces. A String containing '%' that is followed by other parts is used
     * as a format for the parts up to the next Throwable; if it is not a valid format it is kept
     * as it is. Throwables are not joined in: the last one's stack trace follows the message.
     */
    static String buildMessage(Object... args) {
        if (args == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        Throwable throwable = null;
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            String part;
            if (arg instanceof Throwable) {
                throwable = (Throwable) arg;
                continue;
            } else if (arg instanceof String && ((String) arg).indexOf('%') >= 0) {
                int end = i + 1;
                while (end < args.length && !(args[end] instanceof Throwable)) {
                    end++;
                }
                part = (String) arg;
                if (end > i + 1) {
                    try {
                        part = String.format(part, Arrays.copyOfRange(args, i + 1, end));
                        i = end - 1;
                    } catch (IllegalFormatException ignored) {
                        // Not a format after all: the parts are joined as they are.
                    }
                }
            } else {
                part = String.valueOf(arg);
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part);
        }
        if (throwable != null) {
            String trace = Log.getStackTraceString(throwable);
            if (sb.length() > 0) {
                sb.append('\n');
            }
            // getStackTraceString gives "" for UnknownHostException; the exception is named anyway.
            sb.append(trace.isEmpty() ? throwable.toString() : trace);
        }
        return sb.toString();
    }
}
