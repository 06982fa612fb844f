/*
 * Runs marker work off the caller's thread on one shared single-thread executor, so tasks run one
 * at a time, in the order they were submitted, on a thread named markerThread. executeNamed also
 * logs the task name and the current thread before running the task.
 */
package app.map.marker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import app.proxy.Logger;

public class MarkerExecutor {

    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("markerThread");
            return thread;
        }
    });

    public static void execute(final Runnable runnable) {
        // Both entry points feed this one queue, so a long task delays every task queued after it.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runnable.run();
            }
        });
    }

    public static void executeNamed(final Runnable runnable, final String runnableName) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.log("execute runnable:" + runnableName + "; thread--" + Thread.currentThread().getName());
                runnable.run();
            }
        });
    }

}
