// Stand-in for localcontrol.ILCCallback, the binder interface of the local device-control SDK.
// Callback of the local-control service: a status code with message, or a plain message.
package localcontrol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Carries a status report (a code with a message) or a plain message across a Binder. asInterface
 * returns the object itself when the binder lives in this process, and otherwise wraps the binder
 * in Proxy. Proxy writes the interface token and the arguments into a Parcel and waits for the
 * reply. Stub.onTransact checks the token, reads the arguments back in the same order and calls
 * the method.
 */
public interface ILCCallback extends IInterface {
    String DESCRIPTOR = "localcontrol.ILCCallback";

    void onStatus(int code, String msg) throws RemoteException;

    void onMessage(String msg) throws RemoteException;

    abstract class Stub extends Binder implements ILCCallback {
        static final int TRANSACTION_onStatus = 1;
        static final int TRANSACTION_onMessage = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILCCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ILCCallback) {
                return (ILCCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    onStatus(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    onMessage(data.readString());
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements ILCCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onStatus(int code, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    _data.writeString(msg);
                    mRemote.transact(Stub.TRANSACTION_onStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMessage(String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(msg);
                    mRemote.transact(Stub.TRANSACTION_onMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
