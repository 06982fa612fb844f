/*
 * Lets a caller wait for a one-shot completion. registerCallback either reports that completion
 * already happened or stores the callback, and complete() marks the object finished and fires any
 * stored callback. onDestroy drops the stored callback, after which registering throws.
 */
package app.persistent;

import android.content.Context;

import app.proxy.Logger;

public abstract class DeferredCallback {
    public boolean finished;
    public Callback pendingCallback;
    public boolean destroyed;

    public DeferredCallback() {}

    public interface Callback {
        void onComplete();
    }

    public void onDestroy(Context ctx) {
        synchronized (this) {
            pendingCallback = null;
            destroyed = true;
        }
    }

    public final void complete() {
        Callback tmpCallback;
        synchronized (this) {
            finished = true;
            tmpCallback = pendingCallback;
            pendingCallback = null;
        }

        // The callback runs outside the synchronized block and after the field was cleared, so a
        // repeated complete() finds nothing to fire.
        if (tmpCallback != null)
            tmpCallback.onComplete();
    }

    public final boolean registerCallback(DeferredCallback.Callback callback) {
        synchronized (this) {
            if (destroyed)
                throw new IllegalStateException("Already destroyed. ");

            if (!finished) {
                if (pendingCallback != null)
                    Logger.info("Replace the existing pending callback. ");
                pendingCallback = callback;

                // False means the callback was stored for a later complete(); true below means the
                // work already finished and the callback was neither stored nor run.
                return false;
            }
        }

        return true;
    }
}
