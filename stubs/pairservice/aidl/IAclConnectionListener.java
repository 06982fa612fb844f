// Stand-in for pairservice.aidl.IAclConnectionListener, the callback told when an ACL link to a
// paired device comes up or goes down of the device pair service (AIDL of an outside package, no
// file of it in the tree). Only the calls the code makes; Stub is the local binder side.
package pairservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAclConnectionListener extends IInterface {
    void onAclConnected(String deviceId) throws RemoteException;

    void onAclDisconnected(String deviceId) throws RemoteException;

    abstract class Stub extends Binder implements IAclConnectionListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
