/*
 * Binder listener stub whose callbacks all do nothing, for subclasses to override selectively;
 * onAdvStopped is not an interface method, so only in-process subclasses can receive it.
 */
package bluetooth;

import pairservice.aidl.IAclConnectionListener;

import androidx.annotation.NonNull;

public class AclListenerAdapter extends IAclConnectionListener.Stub {
    @Override
    public void onAclConnected(@NonNull String deviceId) { }

    @Override
    public void onAclDisconnected(@NonNull String deviceId) { }

    /**
     * Called when bluetooth is turned off.
     */
    public void onAdvStopped() { }
}
