/*
 * Wraps a Runnable so that the pool thread running it is first renamed to threadName. A null or
 * empty name leaves the name as it is, and the old name is not restored.
 */
package app.thread;

import android.text.TextUtils;

/**
 * 对Runnable的一层包装，对线程池中的线程名称提供支持
 */
public class NamedRunnable implements Runnable {

    public Runnable runnable;
    public String threadName;

    public NamedRunnable(Runnable runnable, String name) {
        this.runnable = runnable;
        this.threadName = name;
    }

    @Override
    public void run () {
        if (!TextUtils.isEmpty(threadName)) {
            Thread.currentThread().setName(threadName);
        }

        runnable.run();
    }

}
