/*
 * Combines deferred conditions into one that completes as soon as any given condition reports
 * completion through a shared callback; onDestroy destroys every given condition before the
 * composite itself.
 */
package app.persistent;

import android.content.Context;

public final class CompositeCondition extends DeferredCallback {
    public final DeferredCallback[] conditions;

    public CompositeCondition(DeferredCallback[] deferredCallbackArr) {
        this.conditions = deferredCallbackArr;
        Callback callback = new Callback() {
            public void onComplete() {
                CompositeCondition.this.complete();
            }
        };
        for (DeferredCallback condition : deferredCallbackArr) {
            // A true return from registerCallback completes the composite at once instead of
            // waiting for the callback.
            if (condition.registerCallback(callback)) {
                complete();
            }
        }
    }

    public void onDestroy(Context context) {
        for (DeferredCallback condition : this.conditions) {
            condition.onDestroy(context);
        }
        super.onDestroy(context);
    }
}
