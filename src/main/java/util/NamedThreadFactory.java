/*
 * Thread factory naming threads pool-<prefix>-thread-N, with N counting from 1 for each factory;
 * for prefix io the first thread is pool-io-thread-1.
 */
package util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The threads created in the thread pool are named
 */
public class NamedThreadFactory implements ThreadFactory {

    public final AtomicInteger threadNumber;
    public final String namePrefix;

    public NamedThreadFactory(String namePrefix) {
        this.threadNumber = new AtomicInteger(1);
        this.namePrefix = "pool-" + namePrefix + "-thread-";
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, namePrefix + threadNumber.getAndIncrement());
        // Sets the priority explicitly, because a new Thread otherwise inherits its creator's
        // priority.
        t.setPriority(Thread.NORM_PRIORITY);
        return t;
    }
}
