/*
 * Declares how the program obtains executors and one-off threads, with every method taking a
 * PowerMode hint. The "Default" variants leave out the ThreadFactory. ExecutorFactoryRegistry
 * holds the installed instance and falls back to its own DefaultExecutorFactory.
 */
package executor;

import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public interface ExecutorFactory {
  ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory, PowerMode mode);

  ScheduledExecutorService newScheduledExecutor(int corePoolSize, ThreadFactory threadFactory, PowerMode mode);

  ExecutorService newFixedThreadPool(int nThreads, ThreadFactory threadFactory, PowerMode mode);

  /**
   * In the default implementation, this starts the runnable on a new thread and returns a Future
   * that completes when the runnable finishes.
   */
  Future<?> startFutureTask(@Nullable String type, @Nullable String runName, PowerMode mode, Runnable runnable);

  ExecutorService newCachedThreadPool(ThreadFactory threadFactory, PowerMode mode);

  void startThread(@Nullable String type, @Nullable String name, PowerMode mode, Runnable runnable);

  ExecutorService newDefaultSingleThreadExecutor(PowerMode mode);

  ScheduledExecutorService newDefaultScheduledExecutor(int corePoolSize, PowerMode mode);

  ExecutorService newDefaultFixedThreadPool(int nThreads, PowerMode mode);

  ExecutorService newDefaultCachedThreadPool(PowerMode mode);
}
