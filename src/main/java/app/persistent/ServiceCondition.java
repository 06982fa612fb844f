/*
 * Deferred condition that completes the first time ServiceClient reports the service available,
 * adding a listener in register and removing it in unregister.
 */
package app.persistent;

import android.os.Handler;
import android.os.Looper;

import finddevice.ServiceClient;

public class ServiceCondition extends ManagedCondition {
    public ServiceClient.ServiceListener serviceListener;

    public ServiceCondition() {
    }

    /**
     * The listener is kept in a field because unregister must remove the same instance that was
     * added.
     */
    public void register() {
        ServiceClient.ServiceListener listener = new ServiceClient.ServiceListener() {
            public void onServiceAvailable(ServiceClient serviceClient) {
                ServiceCondition.this.trigger();
            }
        };
        this.serviceListener = listener;
        ServiceClient.getInstance().addListener(listener, new Handler(Looper.getMainLooper()));
    }

    public void unregister() {
        ServiceClient.getInstance().removeListener(this.serviceListener);
    }
}
