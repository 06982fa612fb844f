// Stand-in for pairservice.aidl.IPairDeviceManager, the paired-device store of the device pair service (AIDL of an outside package, no
// file of it in the tree). Only the calls the code makes; Stub is the local binder side.
package pairservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPairDeviceManager extends IInterface {
    void registerDeviceListener(ITrustStateChangeListener listener) throws RemoteException;

    void unregisterDeviceListener(ITrustStateChangeListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IPairDeviceManager {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
