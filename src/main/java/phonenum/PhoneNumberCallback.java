/*
 * Marshals the single onResult call across a binder. The Proxy writes the interface token, a
 * presence flag and the Bundle into a Parcel and transacts. The Stub's onTransact checks the
 * token, rebuilds the Bundle (or null) and calls the implementation. It then writes an empty
 * success reply, which the Proxy reads to rethrow any remote exception.
 */
package phonenum;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback handed to PhoneNumberService with a number request: the service answers once,
 * with a Bundle holding the numbers or the error. Stub.asInterface gives the local object when the
 * binder lives in this process, else a proxy for the remote one.
 */
public interface PhoneNumberCallback extends IInterface {
    /**
     * Both sides must use the same descriptor, since enforceInterface in onTransact rejects a
     * parcel whose token differs.
     */
    String DESCRIPTOR = "phonenum.PhoneNumberCallback";

    void onResult(Bundle result) throws RemoteException;

    abstract class Stub extends Binder implements PhoneNumberCallback {
        /**
         * The Proxy and the Stub must agree on this code, or the call falls through to Binder's
         * default handling.
         */
        public static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it when
            // caller and binder share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static PhoneNumberCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PhoneNumberCallback) {
                return (PhoneNumberCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onResult) {
                data.enforceInterface(DESCRIPTOR);
                // Mirrors the Proxy's write order. A flag of 0 means a null Bundle was sent and no
                // Bundle data follows.
                Bundle result = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                onResult(result);
                reply.writeNoException();
                return true;
            }
            // Codes other than onResult go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements PhoneNumberCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onResult(Bundle result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onResult, data, reply, 0);
                    // Rethrows an exception the remote onResult reported in the reply; otherwise
                    // the reply is empty.
                    reply.readException();
                } finally {
                    // Runs in finally, so both parcels are recycled even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
