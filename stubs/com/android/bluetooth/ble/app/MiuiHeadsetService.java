// Stand-in for com.android.bluetooth.ble.app.MiuiHeadsetService, the OS vendor's headset service
// interface (host framework, served by the system Bluetooth app): ring a headset and watch its ring
// state, send it vendor commands. asInterface answers the binder's own local interface; there is
// no remote proxy here.
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface MiuiHeadsetService extends IInterface {
    String DESCRIPTOR = "com.android.bluetooth.ble.app.MiuiHeadsetService";

    boolean setPlayState(String address, boolean play) throws RemoteException;

    void registerDeviceCallback(MiuiHeadsetCallback callback, BluetoothDevice device) throws RemoteException;

    void unregisterCallback(MiuiHeadsetCallback callback, BluetoothDevice device) throws RemoteException;

    String sendCommandForResult(int command, String value, BluetoothDevice device) throws RemoteException;

    String getDeviceName(BluetoothDevice device) throws RemoteException;

    abstract class MiuiHeadsetServiceStub extends android.os.Binder implements MiuiHeadsetService {
        public static MiuiHeadsetService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof MiuiHeadsetService ? (MiuiHeadsetService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
