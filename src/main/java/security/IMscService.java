/*
 * Carries the two IMscService calls across a binder as transactions. The Proxy writes the
 * interface token and any argument into a Parcel, transacts with the remote binder, then reads
 * back an exception status and a long. The Stub's onTransact checks the token, calls the
 * implementation and writes that status and long in the same order.
 */
package security;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the security service (com.xiaomi.bspsecurity.MSCService) that
 * finddevice.SecurityServiceConnection binds: it turns the fastboot lock flag on or off and reports
 * its status. Both calls answer a long, 0 meaning success or enabled.
 */
public interface IMscService extends IInterface {
    String DESCRIPTOR = "security.IMscService";

    long setEnabled(boolean enabled) throws RemoteException;

    long getStatus() throws RemoteException;

    abstract class Stub extends Binder implements IMscService {
        /**
         * The codes count up from FIRST_CALL_TRANSACTION. Proxy and Stub must agree on them, so
         * renumbering either one sends a call to the wrong method.
         */
        public static final int TRANSACTION_setEnabled = IBinder.FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under DESCRIPTOR, so asInterface hands back this object
            // instead of a proxy within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, otherwise a proxy.
         */
        public static IMscService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMscService) {
                return (IMscService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the platform's descriptor query. Replying with
                // DESCRIPTOR lets a caller check which interface the binder carries.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean travels as an int. Any nonzero value reads as true, matching the
                    // 1 or 0 the Proxy writes.
                    long result = setEnabled(data.readInt() != 0);
                    // The status must precede the long, because the Proxy calls readException
                    // before readLong.
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = getStatus();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements IMscService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public long setEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(TRANSACTION_setEnabled, data, reply, 0);
                    // Throws the remote exception if the Stub reported one, so readLong runs only
                    // after a successful call.
                    reply.readException();
                    return reply.readLong();
                } finally {
                    // Runs in finally, so both parcels are recycled even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getStatus, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
