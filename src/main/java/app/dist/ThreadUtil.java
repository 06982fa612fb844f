package app.dist;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs listener callbacks without letting their exceptions escape: on the calling thread, on the
 * shared worker pool of ExecutorHelper, or on the main thread.
 */
public final class ThreadUtil {
    private static volatile Handler mainHandler;

    private ThreadUtil() {
    }

    private static Handler getMainHandler() {
        Handler handler = mainHandler;
        if (handler == null) {
            synchronized (ThreadUtil.class) {
                handler = mainHandler;
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                    mainHandler = handler;
                }
            }
        }
        return handler;
    }

    /** Runs block now; an exception it throws is logged and dropped. */
    public static void runSafely(SafeCalls.ThrowingRunnable block) {
        SafeCalls.runSafely(block);
    }

    /** Runs block on the shared worker pool; an exception it throws is logged and dropped. */
    public static void execute(SafeCalls.ThrowingRunnable block) {
        ExecutorHelper.getExecutor().execute(() -> SafeCalls.runSafely(block));
    }

    /** Runs block now when on the main thread, otherwise posts it there; exceptions are dropped. */
    public static void runOnMainThread(SafeCalls.ThrowingRunnable block) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            SafeCalls.runSafely(block);
        } else {
            getMainHandler().post(() -> SafeCalls.runSafely(block));
        }
    }
}
