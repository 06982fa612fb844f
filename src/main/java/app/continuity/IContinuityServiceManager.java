/*
 * Follows the standard AIDL stub/proxy layout for a remote interface with getService and
 * isDeclared, each taking one string. Stub decodes incoming transactions on the serving side, and
 * Proxy encodes the same calls on the calling side. asInterface picks the local object or a Proxy.
 * Both sides must agree on DESCRIPTOR, the transaction codes and the order of values in each
 * parcel. NullServiceManager answers null and false without any IPC.
 */
package app.continuity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IContinuityServiceManager extends IInterface {

    String DESCRIPTOR = "com.xiaomi.continuity.IContinuityServiceManager";

    IBinder getService(String name) throws RemoteException;

    boolean isDeclared(String name) throws RemoteException;

    public static abstract class Stub extends Binder implements IContinuityServiceManager {
        /**
         * FIRST_CALL_TRANSACTION is 1, so getService uses code 1 and isDeclared uses code 2. The
         * remote implementation must use the same numbering.
         */
        public static final int TRANSACTION_getService = IBinder.FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_isDeclared = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Attaching the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry the interface token. System codes such as
            // INTERFACE_TRANSACTION skip enforceInterface, which throws SecurityException on a
            // mismatched token.
            if (code >= IBinder.FIRST_CALL_TRANSACTION
                    && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getService:
                    String name = data.readString();
                    IBinder service = getService(name);
                    // The success marker is written before the result, so the proxy's
                    // readException finds it first and then reads the value.
                    reply.writeNoException();
                    reply.writeStrongBinder(service);
                    break;
                case TRANSACTION_isDeclared:
                    // This reads the string the proxy writes as its name argument.
                    String permission = data.readString();
                    boolean declared = isDeclared(permission);
                    reply.writeNoException();
                    // The boolean is sent as 1 or 0, and the proxy treats any nonzero value as
                    // true.
                    reply.writeInt(declared ? 1 : 0);
                    break;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        public static IContinuityServiceManager asInterface(IBinder obj) {
            // A null binder gives null. A binder from the same process returns the object itself,
            // so calls skip parceling; otherwise a Proxy wraps it.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IContinuityServiceManager)) {
                return (IContinuityServiceManager) iin;
            }
            return new Proxy(obj);
        }

        public static class Proxy implements IContinuityServiceManager {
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
            public IBinder getService(String name) throws RemoteException {
                // Both parcels come from the platform pool and are recycled in finally, even when
                // the call throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IBinder result;

                try {
                    // The token written first is what Stub.onTransact checks with
                    // enforceInterface.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    // Flags 0 makes this a synchronous call that blocks until the reply arrives.
                    remote.transact(TRANSACTION_getService, data, reply, 0);
                    // If the remote side wrote an exception instead of the success marker, it is
                    // rethrown here.
                    reply.readException();

                    result = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean isDeclared(String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    remote.transact(TRANSACTION_isDeclared, data, reply, 0);
                    reply.readException();

                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }

    /**
     * Answers every call locally with null or false and has no binder.
     */
    class NullServiceManager implements IContinuityServiceManager {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public IBinder getService(String name) throws RemoteException {
            return null;
        }

        @Override
        public boolean isDeclared(String name) throws RemoteException {
            return false;
        }

    }
}
