// Stand-in for the system MMA service interface of the earphone SDK (com.xiaomi.bluetooth.mma),
// a device-side service that is not rebuilt: only the calls BluetoothEngine2 makes. asInterface
// gives the local implementation of a binder, or null when the binder is remote.
package com.xiaomi.bluetooth.mma;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMMAService extends IInterface {

    String DESCRIPTOR = "com.xiaomi.bluetooth.mma.IMMAService";

    void registerMmaService(BluetoothDevice device, int mode, int type, int option,
            IMMAServiceEventCallback callback) throws RemoteException;

    boolean sendMmaServiceData(BluetoothDevice device, byte[] data, int roleType) throws RemoteException;

    String getFunctionStatus(BluetoothDevice device, String key) throws RemoteException;

    void setFunctionStatus(BluetoothDevice device, String key, String value,
            IMMAServiceFunctionStatusCallback callback) throws RemoteException;

    void cleanup(BluetoothDevice device, int roleType, boolean force) throws RemoteException;

    void setActiveDevice(BluetoothDevice device, int roleType) throws RemoteException;

    abstract class Stub extends Binder implements IMMAService {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMMAService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMMAService ? (IMMAService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
