// Small working replacement for app.debounce.HandlerTaskDebouncer, a debounce helper of a library the
// tree lacks (outside code): each debounce call drops the pending task and posts the new one after
// the delay on the given handler, so only the last task of a burst runs.
package app.debounce;

import android.os.Handler;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class HandlerTaskDebouncer {
    private final long delayMs;
    private final Handler handler;
    private Runnable pending;

    public HandlerTaskDebouncer(long delayMs, Handler handler) {
        this.delayMs = delayMs;
        this.handler = handler;
    }

    public synchronized void debounce(final Function0<Unit> task) {
        cancel();
        pending = new Runnable() {
            @Override
            public void run() {
                synchronized (HandlerTaskDebouncer.this) {
                    if (pending == this) {
                        pending = null;
                    }
                }
                task.invoke();
            }
        };
        handler.postDelayed(pending, delayMs);
    }

    public synchronized void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
