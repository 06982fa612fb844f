// Stand-in for pairservice.aidl.ISendResult, the callback with the result of a data send of the device pair service (AIDL of an outside package, no
// file of it in the tree). Only the calls the code makes; Stub is the local binder side.
package pairservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISendResult extends IInterface {
    void onResult(String deviceId, int resultCode, String msg) throws RemoteException;

    abstract class Stub extends Binder implements ISendResult {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
