/*
 * Runs at most one named timeout task at a time. schedule drops anything pending and posts the
 * task with a delay on a Handler bound to the caller's looper, or to the main looper if there is
 * none; cancel drops it. On expiry the task logs, runs onTimeout, logs any TimeoutException, then
 * runs onFinished. Expiry does not clear the task field, so hasTask stays true until clearTask or
 * cancel.
 */
package app.transfer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeoutException;

import logging.ErrorLogger;

public class TimeoutTimer {
    public Handler handler;
    public TimeoutTask task;

    public TimeoutTimer() {
        handler = new Handler(Looper.getMainLooper());
    }

    public synchronized String getTaskName() {
        return hasTask() ? task.getName() : "";
    }

    public synchronized boolean hasTask() {
        return task != null;
    }

    public synchronized void clearTask() {
        task = null;
    }

    public static TimeoutTimer create() {
        return new TimeoutTimer();
    }

    public synchronized void schedule(final TimeoutTask task, long delay) {
        // Pending posts are removed from the old handler before it is replaced, so an earlier task
        // can't fire later.
        handler.removeCallbacksAndMessages(null);

        Looper looper = Looper.myLooper();
        if (looper == null)
            looper = Looper.getMainLooper();

        handler = new Handler(looper);
        handler.postDelayed(task, delay);

        this.task = task;
    }

    public synchronized void cancel() {
        handler.removeCallbacksAndMessages(null);
        task = null;
    }

    public static abstract class TimeoutTask implements Runnable {
        public String name;

        public TimeoutTask(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * final so every expiry is logged; onFinished runs even when onTimeout throws a
         * TimeoutException.
         */
        @Override
        public final void run() {
            ErrorLogger.log(String.format("%s: Timer expired!!!", name));

            try {
                onTimeout();
            } catch (TimeoutException e) {
                ErrorLogger.logException(e);
            }

            onFinished();
        }

        public abstract void onTimeout() throws TimeoutException;

        public abstract void onFinished();
    }
}
