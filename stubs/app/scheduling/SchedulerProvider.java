// Small working replacement for app.scheduling.SchedulerProvider, a scheduler holder of a library
// the tree lacks (outside code): hands out one Handler on the main looper.
package app.scheduling;

import android.os.Handler;
import android.os.Looper;

public final class SchedulerProvider {
    private static Handler handler;

    private SchedulerProvider() {
    }

    public static synchronized Handler get() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
