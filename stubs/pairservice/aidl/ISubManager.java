// Stand-in for pairservice.aidl.ISubManager, the subscription manager of the device pair service
// (AIDL of an outside package, no file of it in the tree). Only the calls the code makes; Stub is
// the local binder side.
package pairservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISubManager extends IInterface {
    void subscribe(String deviceId, String tag, ISubscribeResult result, IDataReceiver receiver) throws RemoteException;

    void unsubscribe(String deviceId, String tag) throws RemoteException;

    void sendData2(String deviceId, String tag, byte[] data, ISendResult callback) throws RemoteException;

    abstract class Stub extends Binder implements ISubManager {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
