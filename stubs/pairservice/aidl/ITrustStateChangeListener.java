// Stand-in for pairservice.aidl.ITrustStateChangeListener, the callback told when a paired device becomes trusted or untrusted of the device pair service (AIDL of an outside package, no
// file of it in the tree). Only the calls the code makes; Stub is the local binder side.
package pairservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITrustStateChangeListener extends IInterface {
    void onTrustStateChanged(String deviceId, boolean trusted) throws RemoteException;

    abstract class Stub extends Binder implements ITrustStateChangeListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
