package finddevice;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pool for find-device work; FOREGROUND and BACKGROUND differ only in thread names and
 * share one static WORK_QUEUE.
 */
public class FindExecutor extends ThreadPoolExecutor {

    /**
     * Not applied by this class; threads come from ThreadCreator with whatever priority it gives
     * them.
     */
    public static final int DEFAULT_PRIORITY = Thread.MIN_PRIORITY;

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    /**
     * With an unbounded queue the pool never grows past CORE_POOL_SIZE, so this maximum is not
     * reached in practice.
     */
    public static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * Shared by both executors, so a task queued on one can be taken by either pool's idle
     * threads.
     */
    public static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<Runnable>();

    public static final FindExecutor FOREGROUND = new FindExecutor(new ExecutorThreadFactory(true));
    public static final FindExecutor BACKGROUND = new FindExecutor(new ExecutorThreadFactory(false));

    public FindExecutor(ThreadFactory threadFactory) {
        // Keep-alive of one second only affects threads above the core size.
        super(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1, TimeUnit.SECONDS, WORK_QUEUE, threadFactory);
    }

    public static FindExecutor getForeground() {
        return FOREGROUND;
    }

    public static FindExecutor getBackground() {
        return BACKGROUND;
    }

    public static class ExecutorThreadFactory implements ThreadFactory {

        public final AtomicInteger threadNumber = new AtomicInteger(1);
        public final boolean foreground;

        public ExecutorThreadFactory(boolean foreground) {
            this.foreground = foreground;
        }

        @Override
        public Thread newThread(Runnable r) {
            String what = foreground ? "foreground" : "background";
            // Numbering starts at 1 and is per factory, so each executor has its own "#1".
            return ThreadCreator.getInstance().createThread(r, "Find device " + what + " executor thread #" + threadNumber.getAndIncrement());
        }
    }
}
