/*
 * Binder interface with a single call, isDataOutReady, in the usual AIDL stub-and-proxy shape.
 * Stub is the service side, and asInterface returns the local object when the binder lives in this
 * process, or wraps it in Proxy otherwise. Proxy writes the interface token, sends transaction
 * code FIRST_CALL_TRANSACTION and reads an int back. Stub.onTransact checks the token, runs the
 * implementation and writes the exception header followed by 1 or 0.
 */
package app.migration;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DataMigrationOutService extends IInterface {

    boolean isDataOutReady() throws RemoteException;

    abstract class Stub extends Binder implements DataMigrationOutService {
        /**
         * The descriptor must match exactly on both sides, since enforceInterface rejects a call
         * whose token differs.
         */
        public static final String DESCRIPTOR = "com.xiaomi.accountsdk.activate.legacy.IDataMigrationOutService";

        public static final int TRANSACTION_isDataOutReady = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.xiaomi.accountsdk.activate.legacy.IDataMigrationOutService interface,
         * generating a proxy if needed.
         */
        public static DataMigrationOutService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface finds an object only when attachInterface registered it in this
            // process, which lets local calls skip Parcel marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof DataMigrationOutService))) {
                return ((DataMigrationOutService) iin);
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
                // INTERFACE_TRANSACTION lets a caller ask for the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_isDataOutReady:
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isDataOutReady();
                    // The exception header must be written before the result, because Proxy reads
                    // them in that order with readException and then readInt.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
            }
            // Any unknown code falls back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements DataMigrationOutService {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean isDataOutReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking two-way call that waits for the reply.
                    remote.transact(TRANSACTION_isDataOutReady, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as true.
                    return (0 != reply.readInt());
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
