// Stand-in for pairservice.aidl.IActiveListener, the callback told when a paired device turns
// active or inactive of the device pair service (AIDL of an outside package, no file of it in the
// tree). Only the calls the code makes; Stub is the local binder side.
package pairservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IActiveListener extends IInterface {
    void onActiveChanged(String deviceId, boolean isActive) throws RemoteException;

    abstract class Stub extends Binder implements IActiveListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
