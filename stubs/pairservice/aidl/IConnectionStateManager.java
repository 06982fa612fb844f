// Stand-in for pairservice.aidl.IConnectionStateManager, the ACL connection state manager of the
// device pair service (AIDL of an outside package, no file of it in the tree). Only the calls the
// code makes; Stub is the local binder side.
package pairservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IConnectionStateManager extends IInterface {
    void registerListener(IAclConnectionListener listener) throws RemoteException;

    void unregisterListener(IAclConnectionListener listener) throws RemoteException;

    boolean isConnected(String deviceId) throws RemoteException;

    abstract class Stub extends Binder implements IConnectionStateManager {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
