/*
 * Handler whose constructor starts a new HandlerThread at display priority and binds to its
 * looper; INSTANCE, created when the class loads, is what getInstance returns, and
 * isOnBackgroundThread compares thread ids.
 */
package util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class BackgroundHandler extends Handler {
    public static final BackgroundHandler INSTANCE = new BackgroundHandler();
    public final long threadId;

    public BackgroundHandler() {
        super(createBackgroundThread().getLooper());
        // The looper thread's id is saved once, so the thread check needs no looper lookup.
        threadId = getLooper().getThread().getId();
    }

    public static BackgroundHandler getInstance() {
        return INSTANCE;
    }

    public static HandlerThread createBackgroundThread() {
        HandlerThread handlerThread = new HandlerThread("BackgroundHandler", Process.THREAD_PRIORITY_DISPLAY);
        handlerThread.start();
        return handlerThread;
    }

    public boolean isOnBackgroundThread() {
        return threadId == Thread.currentThread().getId();
    }
}
