package devicecredential2;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Turns the binder a caller passed into a RemoteCallFinishedListener: the local object when it
 * lives in this process, otherwise a proxy that transacts with it.
 */
public class ListenerStubHelper {

    public static RemoteCallFinishedListener asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(RemoteCallFinishedListener.DESCRIPTOR);
        if (local instanceof RemoteCallFinishedListener) {
            return (RemoteCallFinishedListener) local;
        }
        return new RemoteCallFinishedListenerProxy(binder);
    }
}
