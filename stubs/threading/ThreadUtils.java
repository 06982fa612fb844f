// Replacement for the thread helper of the smart-home SDK (outside code; threading.ThreadUtils and
// thread.ThreadUtils, no file of either package in the tree): posting work to the main thread or to
// a given handler.
package threading;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    /** Posts r to the main thread. */
    public static void post(Runnable r) {
        MAIN.post(r);
    }

    /** Posts r to handler. */
    public static void postOn(Handler handler, Runnable r) {
        handler.post(r);
    }

    /** Runs r now when on the main thread, otherwise posts it there. */
    public static void runOnUiThread(Runnable r) {
        runOnHandler(MAIN, r);
    }

    /** Runs r now when already on handler's thread, otherwise posts it to handler. */
    public static void runOnHandler(Handler handler, Runnable r) {
        if (Looper.myLooper() == handler.getLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }
}
