// Stand-in for pairservice.aidl.IDataReceiver, the callback that receives data from a subscribed
// device of the device pair service (AIDL of an outside package, no file of it in the tree). Only
// the calls the code makes; Stub is the local binder side.
package pairservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.xiaomi.dist.pairservice.common.DeviceInfo;

public interface IDataReceiver extends IInterface {
    void onDataReceived(DeviceInfo deviceInfo, int type, byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements IDataReceiver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
