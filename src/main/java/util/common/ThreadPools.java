/*
 * Creates fixed-size executors whose threads are named after the pool and numbered from one: name
 * "sync" gives "sync #1", "sync #2", and further numbers if a thread is replaced.
 */
package util.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    public static ExecutorService newNamedFixedThreadPool(int nThreads,
            final String name) {
        return Executors.newFixedThreadPool(nThreads, new ThreadFactory() {
            public final AtomicInteger threadNumber = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, name + " #" + threadNumber.getAndIncrement());
            }
        });
    }
}
