/*
 * Runs background work on one shared thread pool that can interrupt a task running too long. Each
 * post method checks its arguments and then hands the pool one of two things. If the callback or
 * runnable reports a getDelay() above zero, it wraps the work in a DelayedTask carrying that
 * delay; otherwise it passes a plain Runnable. For a DelayedTask, the pool's beforeExecute records
 * the worker by thread id and schedules an interrupt after that many seconds on a separate
 * scheduler. afterExecute drops the record again. The OrReport variants catch any Exception from
 * the supplier, callback or runnable and pass it to the ErrorHandler on the worker thread.
 */
package app.dist;

import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

@Deprecated
public final class ExecutorHelper {
    public static final String TAG = "ExecutorHelper";
    public static final int CORE_POOL_SIZE = 2;
    public static final int MAX_POOL_SIZE = 5;
    public static final int KEEP_ALIVE_SECONDS = 10;
    public static final int QUEUE_CAPACITY = 128;
    /**
     * ThreadPoolExecutor adds threads beyond the 2 core ones only when the 128-slot queue is full.
     * So the pool grows toward 5 only under a backlog of 128 waiting tasks. Once 5 threads exist
     * and the queue is full, DiscardOldestPolicy drops the longest-waiting queued task to admit
     * the new one, and the override logs that. The queue is created with fair access for threads
     * waiting on it.
     */
    public static final Executor EXECUTOR = new TimeoutThreadPool(
            CORE_POOL_SIZE,
            MAX_POOL_SIZE,
            KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(QUEUE_CAPACITY, true),
            new ThreadPoolExecutor.DiscardOldestPolicy() {
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                    super.rejectedExecution(r, e);
                    DistLogger.info(TAG, "rejectedExecution");
                }
            }
    );

    public static Executor getExecutor() {
        return EXECUTOR;
    }

    /**
     * Catches only Exception, so an Error thrown by the runnable still propagates out of the
     * worker.
     */
    public static void runOrReport(ThrowingRunnable r, ErrorHandler errorHandler) {
        try {
            r.run();
        } catch (Exception e) {
            errorHandler.onError(e);
        }
    }

    public static void deliverSupplied(ResultCallback callback, Supplier supplier) {
        callback.onResult(supplier.get());
    }

    /**
     * Both the supplier call and the callback sit inside the try, so a failure in either one
     * reaches errorHandler.
     */
    public static void deliverSuppliedOrReport(ThrowingResultCallback callback, Supplier supplier, ErrorHandler errorHandler) {
        try {
            callback.onResultThrowing(supplier.get());
        } catch (Exception e) {
            errorHandler.onError(e);
        }

    }

    /**
     * The null checks throw on the caller's thread, before anything is queued. A delay of 0, or
     * the default -1, takes the plain path with no timeout. A positive delay, say 3, makes the
     * work a DelayedTask. The pool then interrupts its worker 3 seconds after the task starts
     * running, not 3 seconds after it is posted.
     */
    public static <T> void postResult(@NonNull Supplier<T> supplier, @NonNull ResultCallback<T> callback) {
        Objects.requireNonNull(supplier);
        Objects.requireNonNull(callback);
        if (callback.getDelay() > 0) {
            EXECUTOR.execute(new DelayedTask() {
                @Override
                public long getDelay() {
                    return callback.getDelay();
                }

                @Override
                public void run() {
                    callback.onResult(supplier.get());
                }
            });
        } else {
            EXECUTOR.execute(() -> deliverSupplied(callback, supplier));
        }
    }

    public static <T> void postResultOrReport(@NonNull Supplier<T> supplier,
                                              @NonNull ThrowingResultCallback<T> callback,
                                              @NonNull ErrorHandler errorHandler) {
        Objects.requireNonNull(supplier);
        Objects.requireNonNull(callback);
        Objects.requireNonNull(errorHandler);
        // Built once and shared by both branches, so the delayed and undelayed paths report errors
        // the same way.
        Runnable runnable = () -> deliverSuppliedOrReport(callback, supplier, errorHandler);
        if (callback.getDelay() > 0) {
            EXECUTOR.execute(new DelayedTask() {
                @Override
                public void run() {
                    runnable.run();
                }

                @Override
                public long getDelay() {
                    return callback.getDelay();
                }
            });
        } else {
            EXECUTOR.execute(runnable);
        }
    }

    /**
     * Unlike the OrReport variants this takes no error handler, so whatever r.run() throws leaves
     * the task uncaught.
     */
    public static void postDelayed(@NonNull DelayedRunnable r) {
        Objects.requireNonNull(r);
        if (r.getDelay() > 0) {
            EXECUTOR.execute(new DelayedTask() {
                @Override
                public long getDelay() {
                    return r.getDelay();
                }

                @Override
                public void run() {
                    r.run();
                }
            });
        } else {
            EXECUTOR.execute(() -> r.run());
        }
    }

    public static void postRunnableOrReport(@NonNull ThrowingRunnable r, @NonNull ErrorHandler errorHandler) {
        Objects.requireNonNull(r);
        Objects.requireNonNull(errorHandler);
        Runnable runnable = () -> runOrReport(r, errorHandler);
        if (r.getDelay() > 0) {
            EXECUTOR.execute(new DelayedTask() {
                @Override
                public void run() {
                    runnable.run();
                }

                @Override
                public long getDelay() {
                    return r.getDelay();
                }
            });
        } else {
            EXECUTOR.execute(runnable);
        }

    }

    public interface ResultCallback<T> extends DelayAware {
        void onResult(@Nullable T result);
    }

    public interface ThrowingResultCallback<T> extends DelayAware {
        void onResultThrowing(@Nullable T result) throws Exception;
    }

    /**
     * The default -1 means no timeout. Every post method treats only a value above zero as a
     * delay, and the pool reads it in seconds.
     */
    public interface DelayAware {
        default long getDelay() {
            return -1;
        }
    }

    public interface DelayedRunnable extends DelayAware {
        void run();
    }

    public interface ThrowingRunnable extends DelayAware {
        void run() throws Exception;
    }

    @FunctionalInterface
    public interface ErrorHandler {
        void onError(Throwable e);
    }

    /**
     * Marker type. beforeExecute uses instanceof DelayedTask to decide whether to arm a timeout.
     */
    public interface DelayedTask extends Runnable, DelayAware {

    }

    /**
     * Adds per-task timeouts to ThreadPoolExecutor. A DelayedTask's worker is registered by thread
     * id in runningTasks, and a scheduler calls interruptTask once the delay has passed. Worker
     * threads and the scheduler thread both reach runningTasks, and in this class they do so only
     * through synchronized methods of the pool.
     */
    public static class TimeoutThreadPool extends ThreadPoolExecutor {

        public final static int SCHEDULER_POOL_SIZE = 1;

        /**
         * Keyed by Process.myTid() of the worker. A worker runs one task at a time, so each busy
         * worker has at most one entry.
         */
        public final Map<Integer, TaskRecord> runningTasks = new HashMap<>();

        /**
         * A single thread fires every timeout of this pool.
         */
        public final ScheduledThreadPoolExecutor timeoutScheduler
                = new ScheduledThreadPoolExecutor(SCHEDULER_POOL_SIZE);

        public TimeoutThreadPool(int corePoolSize, int maximumPoolSize,
                                 long keepAliveTime, TimeUnit unit,
                                 BlockingQueue<Runnable> workQueue,
                                 RejectedExecutionHandler handler) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
        }

        @Override
        public synchronized void afterExecute(Runnable r, Throwable t) {
            DistLogger.info(TAG, "afterExecute tid:" + Process.myTid());
            final int tid = Process.myTid();
            runningTasks.remove(tid);
        }

        @Override
        public synchronized void beforeExecute(Thread t, Runnable r) {
            DistLogger.info(TAG, "beforeExecute tid:" + Process.myTid());
            if (r instanceof DelayedTask) {
                final int tid = Process.myTid();
                final TaskRecord record = new TaskRecord(t, r, tid);
                runningTasks.put(tid, record);
                long delay = ((DelayedTask) r).getDelay();
                // 任务运行超过 getDelay() 秒后中断其线程
                timeoutScheduler.schedule(() -> onTaskTimeout(record), delay, TimeUnit.SECONDS);
            }
        }

        public final void onTaskTimeout(TaskRecord record) {
            interruptTask(record);
        }

        /**
         * Interrupts only if the record registered for that thread id is the very same object.
         * Suppose the task already finished and the worker has since started another DelayedTask.
         * The map then holds a newer record, and the old timeout leaves the new task alone. An
         * interrupt only stops code that checks the interrupt flag or blocks interruptibly.
         */
        public final synchronized void interruptTask(TaskRecord record) {
            if (runningTasks.containsKey(record.tid)) {
                if (runningTasks.get(record.tid) == record) {
                    runningTasks.remove(record.tid);
                    record.thread.interrupt();
                }
            }
        }

        @Override
        public void execute(Runnable command) {
            // At MAX_POOL_SIZE live threads the pool cannot grow further, so it logs its own
            // description and shutdown state. The check only logs; it does not change how the
            // command is handled.
            if (getPoolSize() == MAX_POOL_SIZE) {
                DistLogger.info(TAG, this.toString());
                DistLogger.info(TAG, "execute state:" + isShutdown());
            }
            super.execute(command);
        }

        /**
         * interruptTask compares records by identity, so each beforeExecute call creates a fresh
         * instance.
         */
        public static class TaskRecord {
            public final Thread thread;
            public final Runnable runnable;
            public final int tid;

            public TaskRecord(Thread thread, Runnable runnable, int tid) {
                this.thread = thread;
                this.runnable = runnable;
                this.tid = tid;
            }
        }
    }
}
