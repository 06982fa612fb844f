// Stand-in for the MMA service's function-status callback of the earphone SDK
// (com.xiaomi.bluetooth.mma); the app only passes its Stub through to the service.
package com.xiaomi.bluetooth.mma;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IMMAServiceFunctionStatusCallback extends IInterface {

    String DESCRIPTOR = "com.xiaomi.bluetooth.mma.IMMAServiceFunctionStatusCallback";

    abstract class Stub extends Binder implements IMMAServiceFunctionStatusCallback {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
