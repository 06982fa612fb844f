/*
 * Holds one process-wide ExecutorFactory that callers fetch through getFactory to build thread
 * pools and start threads, with a default implementation on java.util.concurrent. The field starts
 * as DEFAULT_FACTORY, and setFactory may replace it only while it still holds that default. The
 * default factory ignores every PowerMode and task argument.
 */
package executor;

import android.annotation.SuppressLint;

import androidx.annotation.Nullable;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorFactoryRegistry {

    public static final ExecutorFactory DEFAULT_FACTORY = new DefaultExecutorFactory();
    /**
     * Volatile so a factory installed on one thread is seen by threads that call getFactory later.
     */
    public static volatile ExecutorFactory factory = DEFAULT_FACTORY;

    /**
     * Returns the installed factory.
     */
    public static ExecutorFactory getFactory() {
        return factory;
    }

    /**
     * Sets the factory to be installed.
     *
     * @throws IllegalStateException if a factory has already been set.
     */
    public static void setFactory(ExecutorFactory factory) {
        // The guard compares against the default instance, so passing DEFAULT_FACTORY itself
        // leaves it open and a later call can still install another factory.
        if (ExecutorFactoryRegistry.factory != DEFAULT_FACTORY) {
            throw new IllegalStateException("Trying to install an ExecutorFactory twice!");
        }
        ExecutorFactoryRegistry.factory = factory;
    }

    public static class DefaultExecutorFactory implements ExecutorFactory {

        public DefaultExecutorFactory() {
        }

        @Override
        @NonNull
        public ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory, PowerMode mode) {
            // One worker from the fixed pool, so it too exits after KEEP_ALIVE_SECONDS idle.
            return newFixedThreadPool(1, threadFactory, mode);
        }

        @SuppressLint("ThreadPoolCreation")
        @Override
        @NonNull
        public ScheduledExecutorService newScheduledExecutor(int corePoolSize, ThreadFactory threadFactory,
                                                             PowerMode mode) {
            // The wrapper stops callers from casting back to the pool to change its size or
            // policies.
            return Executors.unconfigurableScheduledExecutorService(
                    Executors.newScheduledThreadPool(corePoolSize, threadFactory));
        }

        public static final long KEEP_ALIVE_SECONDS = 60L;

        @SuppressLint("ThreadPoolCreation")
        @Override
        @NonNull
        public ExecutorService newFixedThreadPool(int numThreads, ThreadFactory threadFactory, PowerMode mode) {
            // Core and maximum are equal and the queue is unbounded, so with 4 threads a fifth
            // task waits in the queue instead of adding a thread; numThreads of zero or less
            // throws IllegalArgumentException.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(numThreads, numThreads, KEEP_ALIVE_SECONDS,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<>(), threadFactory);
            // Lets core threads exit after 60 idle seconds, so an unused pool holds no threads
            // until the next submit.
            executor.allowCoreThreadTimeOut(true);
            return Executors.unconfigurableExecutorService(executor);
        }

        @SuppressLint("ThreadPoolCreation")
        @NonNull
        @Override
        public Future<?> startFutureTask(@Nullable String task, @Nullable String runName, PowerMode mode, Runnable runnable) {
            // get() returns null on success and rethrows a failure of the runnable as
            // ExecutionException; each call starts a new unpooled thread, named only when runName
            // is given.
            FutureTask<?> future = new FutureTask(runnable, null);
            (runName != null ? new Thread(future, runName) : new Thread(future)).start();
            return future;
        }

        @Override
        @SuppressLint("ThreadPoolCreation")
        @NonNull
        public ExecutorService newCachedThreadPool(ThreadFactory threadFactory, PowerMode mode) {
            return Executors.unconfigurableExecutorService(Executors.newCachedThreadPool(threadFactory));
        }

        @Override
        @SuppressLint("ThreadPoolCreation")
        @NonNull
        public void startThread(@Nullable String task, @Nullable String runName, PowerMode mode, Runnable runnable) {
            (runName != null ? new Thread(runnable, runName) : new Thread(runnable)).start();
        }

        @NonNull
        @Override
        public ExecutorService newDefaultSingleThreadExecutor(PowerMode mode) {
            return newDefaultFixedThreadPool(1, mode);
        }

        @SuppressLint("ThreadPoolCreation")
        @NonNull
        @Override
        public ScheduledExecutorService newDefaultScheduledExecutor(int corePoolSize, PowerMode mode) {
            return Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(corePoolSize));
        }

        @NonNull
        @Override
        public ExecutorService newDefaultFixedThreadPool(int numThreads, PowerMode mode) {
            // Same pool as newFixedThreadPool, using the JDK default thread factory.
            return newFixedThreadPool(numThreads, Executors.defaultThreadFactory(), mode);
        }

        @SuppressLint("ThreadPoolCreation")
        @NonNull
        @Override
        public ExecutorService newDefaultCachedThreadPool(PowerMode mode) {
            return Executors.unconfigurableExecutorService(Executors.newCachedThreadPool());
        }
    }
}
