// Stand-in for the base binder of ARCore's install-service protocol (outside code; ARCore's own
// classes are not in the tree): checks the interface token of an incoming call and hands the call
// to onTransact(code, data) of the subclass.
package com.google.ar.core.dependencies;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ProtocolBinder extends Binder implements IInterface {

    protected ProtocolBinder(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }
        return onTransact(code, data);
    }

    /** Handles one call; false when the code is not known. */
    public boolean onTransact(int code, Parcel data) throws RemoteException {
        return false;
    }
}
