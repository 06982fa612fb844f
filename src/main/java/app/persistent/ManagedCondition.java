/*
 * Base for conditions that register a listener in start and must unregister it once, whether they
 * complete through trigger or are destroyed first.
 */
package app.persistent;

import android.content.Context;

public abstract class ManagedCondition extends DeferredCallback {
    /**
     * Set to true by the first deactivate, marking the listener as already unregistered; start
     * never changes it.
     */
    public boolean active;

    public abstract void register();

    public abstract void unregister();

    public ManagedCondition() {
    }

    public final void start() {
        register();
    }

    public final void onDestroy(Context context) {
        deactivate();
        super.onDestroy(context);
    }

    /**
     * Completes before unregistering, so completion is reported even though the listener is
     * removed right after.
     */
    public final void trigger() {
        complete();
        deactivate();
    }

    // Unregisters at most once, however often it is called.
    public final void deactivate() {
        synchronized (this) {
            if (!this.active) {
                this.active = true;
            } else {
                return;
            }
        }
        unregister();
    }
}
