/*
 * Holds the process-wide executors as static singletons created when the class loads: a single
 * scheduler thread, a bounded general pool whose threads are named by NamedThreadFactory, a
 * bounded download pool, and a single message thread that runs tasks one at a time in submission
 * order. SeekerLyraManager hands the general pool to the server channel.
 */
package com.xiaomi.finddevice.coreserver.business.watchseeker.lyra;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorUtils {
    private static final String TAG = "ExecutorUtils";
    private static ScheduledExecutorService sScheduleExecutor =
            Executors.newSingleThreadScheduledExecutor();

    public static ScheduledExecutorService getScheduleExecutor() {
        return sScheduleExecutor;
    }

    /**
     * Five fixed threads plus ten queued tasks, so a sixteenth task arriving while all are busy is
     * rejected; the handler only logs, purges cancelled futures from the queue and drops the task
     * without running it.
     */
    private static final Executor EXECUTOR = new ThreadPoolExecutor(5, 5,
            3, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(10),
            new NamedThreadFactory(), (r, executor) -> {
        Log.e(TAG, "EXECUTOR reject task:" + r.toString() + ",task count: "
                + executor.getTaskCount() + ",getActiveCount:"
                + executor.getActiveCount());
        executor.purge();
    });

    public static Executor getExecutor() {
        return EXECUTOR;
    }

    /**
     * Two core threads come first, then one queued task, then extra threads up to ten, so with
     * eleven tasks held the next one is rejected. After the first rejection the core threads also
     * time out after three idle seconds.
     */
    private static final Executor DOWNLOAD_EXECUTOR = new ThreadPoolExecutor(2, 10,
            3L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1),
            (r, executor) -> {
                Log.e(TAG, "DOWNLOAD_EXECUTOR reject task:" + r.toString() + ",task count: "
                        + executor.getTaskCount() + ",getActiveCount:"
                        + executor.getActiveCount());
                executor.purge();
                executor.allowCoreThreadTimeOut(true);
            });

    public static Executor getDownloadExecutor() {
        return DOWNLOAD_EXECUTOR;
    }


    private static final Executor MESSAGE_EXECUTOR = Executors.newSingleThreadExecutor();

    public static Executor getMessageExecutor() {
        return MESSAGE_EXECUTOR;
    }

    public static class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger mThreadNum = new AtomicInteger(1);

        private NamedThreadFactory() {
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "find-thread-" + mThreadNum.getAndIncrement());
            Log.d(TAG, t.getName() + " has been created.");
            return t;
        }
    }

}
