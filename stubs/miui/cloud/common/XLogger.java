// Stand-in for miui.cloud.common.XLogger, a logger of the OS vendor's cloud framework (the host on a
// real phone). Joins its arguments into one line and hands it to a LogSender; the default sender
// writes to android.util.Log.
package miui.cloud.common;

import android.util.Log;

public final class XLogger {
    private static final String DEFAULT_TAG = "XLogger";

    /** Receives each finished log line. */
    public interface LogSender {
        void sendLog(int priority, String tag, String msg);
    }

    private static volatile LogSender sLogSender = new LogSender() {
        @Override
        public void sendLog(int priority, String tag, String msg) {
            Log.println(priority, tag, msg);
        }
    };

    private XLogger() {
    }

    public static void setLogSender(LogSender sender) {
        if (sender != null) {
            sLogSender = sender;
        }
    }

    public static LogSender getLogSender() {
        return sLogSender;
    }

    public static void logd(Object... args) {
        send(Log.DEBUG, args);
    }

    public static void logi(Object... args) {
        send(Log.INFO, args);
    }

    public static void log(Object... args) {
        send(Log.INFO, args);
    }

    public static void logw(Object... args) {
        send(Log.WARN, args);
    }

    public static void loge(Object... args) {
        send(Log.ERROR, args);
    }

    private static void send(int priority, Object[] args) {
        StringBuilder sb = new StringBuilder();
        if (args != null) {
            for (Object a : args) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                if (a instanceof Throwable) {
                    sb.append(Log.getStackTraceString((Throwable) a));
                } else {
                    sb.append(a);
                }
            }
        }
        sLogSender.sendLog(priority, callerTag(), sb.toString());
    }

    private static String callerTag() {
        StackTraceElement[] st = new Throwable().getStackTrace();
        for (StackTraceElement e : st) {
            if (!e.getClassName().equals(XLogger.class.getName())) {
                String c = e.getClassName();
                return c.substring(c.lastIndexOf('.') + 1);
            }
        }
        return DEFAULT_TAG;
    }
}
