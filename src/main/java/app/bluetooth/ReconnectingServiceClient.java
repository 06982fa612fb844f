package app.bluetooth;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * The app's shared main-thread handler: posts work to the main looper, or runs it at once when
 * the caller is already on the main thread.
 */
public final class ReconnectingServiceClient {

    private static volatile Handler mainHandler;

    private ReconnectingServiceClient() {
    }

    public static Handler getInstance() {
        return getMainHandler();
    }

    public static Handler getHandler() {
        return getMainHandler();
    }

    public static Handler handler() {
        return getMainHandler();
    }

    public static Handler mainHandler() {
        return getMainHandler();
    }

    public static Handler getMainHandler() {
        Handler handler = mainHandler;
        if (handler == null) {
            synchronized (ReconnectingServiceClient.class) {
                handler = mainHandler;
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                    mainHandler = handler;
                }
            }
        }
        return handler;
    }

    public static boolean post(@NonNull Runnable runnable) {
        return getMainHandler().post(runnable);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs the task now when on the main thread, otherwise posts it there. */
    public static void runOnMainThread(@NonNull Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    public static void runOnMain(@NonNull Runnable runnable) {
        runOnMainThread(runnable);
    }
}
