// Replacement for runtime.AppRuntime of the smart-home SDK's runtime (outside code, no file of the
// package in the tree): the process's shared handlers. getHandler and getGlobalHandler post to the
// main thread; getWorker posts to one background thread started on first use.
package runtime;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class AppRuntime {
    private static volatile AppRuntime instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler worker;

    private AppRuntime() {
    }

    public static AppRuntime getInstance() {
        if (instance == null) {
            synchronized (AppRuntime.class) {
                if (instance == null) {
                    instance = new AppRuntime();
                }
            }
        }
        return instance;
    }

    public Handler getHandler() {
        return mainHandler;
    }

    public Handler getGlobalHandler() {
        return mainHandler;
    }

    public synchronized Handler getWorker() {
        if (worker == null) {
            HandlerThread thread = new HandlerThread("AppRuntime-worker");
            thread.start();
            worker = new Handler(thread.getLooper());
        }
        return worker;
    }
}
