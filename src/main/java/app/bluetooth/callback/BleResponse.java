/*
 * Carries a single completion callback, an int code with an optional Bundle, across processes with
 * Android Binder. The stub decodes incoming transactions into onResponse, and the proxy encodes
 * onResponse calls into a Parcel for the remote side. asInterface picks between the two, and a
 * one-time process-wide default implementation serves as the fallback when a transaction comes
 * back unhandled.
 */
package app.bluetooth.callback;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BleResponse extends IInterface {

    /**
     * Receivers subclass this and implement onResponse, and onTransact feeds it the decoded
     * arguments.
     */
    abstract class BleResponseStub extends Binder implements BleResponse {
        public static final String DESCRIPTOR = "com.xiaomi.smarthome.core.server.bluetooth.IBleResponse";
        public static final int TRANSACTION_onResponse = 1;

        public BleResponseStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static BleResponse getDefaultImpl() {

            return BleResponseProxy.sDefaultImpl;
        }

        /**
         * Same one-shot rule as elsewhere: a second call throws, and a null on the first call
         * returns false and leaves no default set.
         */
        public static boolean setDefaultImpl(BleResponse bleResponse) {
            if (BleResponseProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (bleResponse == null) {
                return false;
            } else {
                BleResponseProxy.sDefaultImpl = bleResponse;
                return true;
            }
        }

        /**
         * Gives the local object when it lives in this process; otherwise a new proxy wraps the
         * binder.
         */
        public static BleResponse asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof BleResponse)) {
                return new BleResponseProxy(iBinder);
            }
            return (BleResponse) queryLocalInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                // 1598968902 is INTERFACE_TRANSACTION: reply with the descriptor
                if (code != 1598968902) {
                    return super.onTransact(code, parcel, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            parcel.enforceInterface(DESCRIPTOR);
            // Java evaluates arguments left to right, so the code is read first, then the presence
            // flag, then the Bundle only when the flag is nonzero, which matches the write order
            // in the proxy.
            onResponse(parcel.readInt(), parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null);
            reply.writeNoException();
            return true;
        }

        /**
         * Sending side: each call marshals its arguments into a pooled Parcel and transacts them
         * synchronously to mRemote.
         */
        public static class BleResponseProxy implements BleResponse {
            public static BleResponse sDefaultImpl;
            public IBinder mRemote;

            public BleResponseProxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onResponse(int code, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    // A leading 1 or 0 marks whether a Bundle follows, so a null bundle arrives at
                    // the stub as null.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // When the remote side reports the code as unhandled, the call is replayed on
                    // the registered default if one exists.
                    if (!mRemote.transact(BleResponseStub.TRANSACTION_onResponse, data, reply, 0)
                            && BleResponseStub.getDefaultImpl() != null) {
                        BleResponseStub.getDefaultImpl().onResponse(code, bundle);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void onResponse(int code, Bundle bundle) throws RemoteException;

    /**
     * Empty fallback that ignores every response and has no binder.
     */
    class BleResponseDefault implements BleResponse {

        @Override
        public void onResponse(int code, Bundle bundle) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
