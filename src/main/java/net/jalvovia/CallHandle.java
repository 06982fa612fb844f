/*
 * Lets a caller cancel an okhttp call without keeping it alive; cancel does nothing once the call
 * has been garbage collected.
 */
package net.jalvovia;

import java.lang.ref.WeakReference;

import okhttp3.Call;

public class CallHandle {
    public final WeakReference<Call> callRef;

    public CallHandle(Call call) {
        this.callRef = new WeakReference<>(call);
    }

    public void cancel() {
        Call call = callRef.get();
        if (call != null)
            call.cancel();
    }
}
