// Stand-in for com.android.bluetooth.ble.app.MiuiHeadsetCallback, the OS vendor's headset-service
// callback interface (host framework): the service reports a headset's ring state through it.
package com.android.bluetooth.ble.app;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface MiuiHeadsetCallback extends IInterface {
    void refreshStatus(String address, String status) throws RemoteException;

    abstract class MiuiHeadsetCallbackStub extends android.os.Binder implements MiuiHeadsetCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
