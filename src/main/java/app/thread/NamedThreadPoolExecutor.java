/*
 * ThreadPoolExecutor subclass whose constructor forwards every argument to the superclass and
 * keeps a poolName label. The thread factory and rejection handler passed in decide how threads
 * are named and how overflow is handled.
 */
package app.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 提供命名的线程池，可命名的定制线程池
 */
public class NamedThreadPoolExecutor extends ThreadPoolExecutor {
    /**
     * 3 * 1000 = 3000 milliseconds.
     */
    public static final long DEFAULT_KEEP_ALIVE_MS = 3 * 1000;
    public static final int MAX_QUEUE_SIZE = 80;

    public String poolName;

    public ConcurrentHashMap<Integer, Long> startTimes = new ConcurrentHashMap<>();

    public NamedThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                   BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, String poolName,
                                   RejectedExecutionHandler rejectedExecutionHandler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, rejectedExecutionHandler);
        this.poolName = poolName;
    }

    /**
     * Called on the worker thread just before and just after each task. Both bodies are empty, so
     * they add nothing to execution.
     */
    @Override
    public void beforeExecute(Thread t, Runnable r) {
    }

    @Override
    public void afterExecute(Runnable r, Throwable t) {
    }

}
