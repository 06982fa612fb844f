package util.common;

import android.util.Log;

/**
 * Static logging for the account and sharing code, written straight to android.util.Log under the
 * caller's tag. It also holds the notification settings handed over when the passport SDK starts.
 */
public final class AppLog {

    /**
     * Notification settings supplied through PassportInitializer.InitConfig.
     */
    public interface NotificationConfigCallback {
    }

    private static volatile NotificationConfigCallback sNotificationConfig;

    private AppLog() {
    }

    public static void setNotificationConfig(NotificationConfigCallback notificationConfig) {
        sNotificationConfig = notificationConfig;
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logMessage(String tag, String message) {
        Log.i(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * Logs the throwable's description and stack trace at info level.
     */
    public static void i(String tag, Throwable throwable) {
        Log.i(tag, String.valueOf(throwable), throwable);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
