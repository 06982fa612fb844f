// Stand-in for pairservice.aidl.PairManager, the pairing manager of the device pair service (AIDL
// of an outside package, no file of it in the tree). Only the calls the code makes; Stub is the
// local binder side.
package pairservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PairManager extends IInterface {
    boolean isPaired(String deviceId) throws RemoteException;

    void registerListener(IBondStateChangeListener listener) throws RemoteException;

    void unregisterListener(IBondStateChangeListener listener) throws RemoteException;

    abstract class Stub extends Binder implements PairManager {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
