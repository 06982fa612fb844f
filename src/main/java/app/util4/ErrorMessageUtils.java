package app.util4;

import android.util.Log;

/**
 * Turns a failure into the message that callers pass on in their error results (RechargeApi,
 * RequestScheduler), and logs failures that a task swallows (SafeTask).
 */
public final class ErrorMessageUtils {
    private static final String TAG = "ErrorMessageUtils";

    private ErrorMessageUtils() {
    }

    /** The throwable's message, or its class name if it has none; "null" for a null throwable. */
    public static String getErrorMessage(Throwable e) {
        if (e == null) {
            return "null";
        }
        String message = e.getMessage();
        return message != null ? message : e.getClass().getName();
    }

    /** Logs a failure that was caught and not passed on. */
    public static void handle(Throwable e) {
        Log.e(TAG, "task failed: " + getErrorMessage(e), e);
    }
}
