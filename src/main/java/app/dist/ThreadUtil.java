package app.dist;

import app.bluetooth.ReconnectingServiceClient;

/**
 * Runs listener callbacks without letting their exceptions escape: on the calling thread, on the
 * shared worker pool of ExecutorHelper, or on the main thread.
 */
public final class ThreadUtil {
    private ThreadUtil() {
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
        ReconnectingServiceClient.runOnMainThread(() -> SafeCalls.runSafely(block));
    }
}
