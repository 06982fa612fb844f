package app.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import util.NamedThreadFactory;

/**
 * Shared pool for short background work, built from the package's NamedThreadPoolExecutor: a
 * bounded queue (MAX_QUEUE_SIZE) and rejected tasks logged by LoggingRejectedHandler.
 */
public final class BackgroundExecutor {
    public static final String POOL_NAME = "background";

    public static final NamedThreadPoolExecutor EXECUTOR = new NamedThreadPoolExecutor(
            Math.max(2, Runtime.getRuntime().availableProcessors()),
            Math.max(2, Runtime.getRuntime().availableProcessors()) * 2,
            NamedThreadPoolExecutor.DEFAULT_KEEP_ALIVE_MS, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(NamedThreadPoolExecutor.MAX_QUEUE_SIZE),
            new NamedThreadFactory(POOL_NAME), POOL_NAME, new LoggingRejectedHandler());

    private BackgroundExecutor() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
