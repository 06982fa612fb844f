// Stand-in for pairservice.aidl.KeepAliveManager, the keep-alive and active-state manager of the
// device pair service (AIDL of an outside package, no file of it in the tree). Only the calls the
// code makes; Stub is the local binder side.
package pairservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface KeepAliveManager extends IInterface {
    void registerCallback(IActiveListener listener) throws RemoteException;

    void unregisterCallback(IActiveListener listener) throws RemoteException;

    void setKeepAlive(String tag, String deviceId, boolean keepAlive) throws RemoteException;

    boolean isKeepAliveEnabled(String deviceId) throws RemoteException;

    abstract class Stub extends Binder implements KeepAliveManager {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
