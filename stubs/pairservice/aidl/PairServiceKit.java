// Stand-in for pairservice.aidl.PairServiceKit, the service's entry binder handing out its managers of the device pair service (AIDL of an outside package, no
// file of it in the tree). Only the calls the code makes; Stub is the local binder side.
package pairservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PairServiceKit extends IInterface {
    KeepAliveManager getKeepAliveManager() throws RemoteException;

    ISubManager getSessionManager() throws RemoteException;

    PairManager getPairManager() throws RemoteException;

    IConnectionStateManager getConnectionManager() throws RemoteException;

    IPairDeviceManager getPairDeviceManager() throws RemoteException;

    abstract class Stub extends Binder implements PairServiceKit {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
