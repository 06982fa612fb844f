// Stand-in for pairservice.aidl.IBondStateChangeListener, the callback told when a paired device's bond state changes of the device pair service (AIDL of an outside package, no
// file of it in the tree). Only the calls the code makes; Stub is the local binder side.
package pairservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBondStateChangeListener extends IInterface {
    void onBondStateChanged(String deviceId, int previousState, int currentState) throws RemoteException;

    abstract class Stub extends Binder implements IBondStateChangeListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
