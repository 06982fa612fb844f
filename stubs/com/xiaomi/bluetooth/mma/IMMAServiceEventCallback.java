// Stand-in for the MMA service's event callback of the earphone SDK (com.xiaomi.bluetooth.mma):
// data, status and errors that the system service reports; BluetoothEngine2.MmaCallback extends
// its Stub.
package com.xiaomi.bluetooth.mma;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMMAServiceEventCallback extends IInterface {

    String DESCRIPTOR = "com.xiaomi.bluetooth.mma.IMMAServiceEventCallback";

    void onMMAServiceData(BluetoothDevice device, byte[] data) throws RemoteException;

    void onMMAServiceStatus(BluetoothDevice device, int status) throws RemoteException;

    void onError(int code, int subCode, String message) throws RemoteException;

    abstract class Stub extends Binder implements IMMAServiceEventCallback {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
