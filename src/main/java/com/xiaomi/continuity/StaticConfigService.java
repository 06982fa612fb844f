/*
 * Defines a one-method binder interface that carries a nullable Intent across processes, together
 * with its server stub, client proxy, no-op default and parcel helpers. A caller turns an IBinder
 * into the interface with asInterface. The proxy writes the interface token and a flagged Intent,
 * transacts synchronously and rethrows any exception found in the reply. On the receiving side the
 * stub checks the token, reads the Intent back with the same flag format and calls onNotify. Both
 * sides must keep the same descriptor, transaction code and field order.
 */
package com.xiaomi.continuity;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder interface of the static config service.
 */
public interface StaticConfigService extends IInterface {
    String DESCRIPTOR = "com.xiaomi.continuity.IStaticConfigService";

    /**
     * Deliver a notify intent
     *
     * @param intent intent
     * @throws RemoteException RemoteException
     */
    void onNotify(Intent intent) throws RemoteException;

    /**
     * the {@link StaticConfigService} implementation
     */
    abstract class StaticConfigServiceStub extends Binder implements StaticConfigService {
        /**
         * This is the only custom transaction code; the proxy sends it and onTransact matches it.
         */
        public static final int TRANSACTION_onNotify = Binder.FIRST_CALL_TRANSACTION;

        public StaticConfigServiceStub() {
            // Registering the local interface lets asInterface return this object directly to
            // callers in the same process, so no parceling happens.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user-range codes carry an interface token. System codes such as
            // INTERFACE_TRANSACTION are dispatched without the check, and a token mismatch makes
            // enforceInterface throw.
            if (code >= Binder.FIRST_CALL_TRANSACTION && code <= Binder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onNotify: {
                    // The 0/1 presence flag is read first, so a null Intent sent by the proxy
                    // arrives here as null.
                    Intent arg0 = ParcelHelper.readNullableTyped(data, Intent.CREATOR);
                    onNotify(arg0);
                    // Marks the call as successful, so the proxy's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Converts an IBinder to IStaticConfigService.
         *
         * @param binder IBinder
         * @return IStaticConfigService
         */
        public static StaticConfigService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iIn = binder.queryLocalInterface(DESCRIPTOR);
            // A same-process stub is returned as itself here; any other binder gets a proxy that
            // parcels each call.
            if (iIn != null && iIn instanceof StaticConfigService) {
                return (StaticConfigService) iIn;
            }
            return new StaticConfigServiceProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * {@link #DESCRIPTOR} proxy implementation of {@link StaticConfigService}.
         */
        public static class StaticConfigServiceProxy implements StaticConfigService {
            public IBinder remote;

            public StaticConfigServiceProxy(IBinder remote) {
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
            public void onNotify(Intent data) throws RemoteException {
                Parcel parcelData = Parcel.obtain();
                Parcel parcelReply = Parcel.obtain();
                try {
                    parcelData.writeInterfaceToken(DESCRIPTOR);
                    ParcelHelper.writeNullableTyped(parcelData, data, 0);
                    // Flags 0 makes the call synchronous, so this blocks until the remote
                    // onTransact has written the reply.
                    remote.transact(TRANSACTION_onNotify, parcelData, parcelReply, 0);
                    parcelReply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    parcelReply.recycle();
                    parcelData.recycle();
                }
            }
        }
    }

    /**
     * the {@link StaticConfigService} default implementation
     */
    class StaticConfigServiceDefaultImpl implements StaticConfigService {
        @Override
        public void onNotify(Intent data) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * read/write helper
     */
    class ParcelHelper {
        public static <T> T readTypedObject(Parcel data, Parcelable.Creator<T> creator) {
            // A non-zero flag means an object follows. writeTypedObject writes 1 and then the
            // object, or writes only 0 for null.
            if (data.readInt() != 0) {
                return creator.createFromParcel(data);
            } else {
                return null;
            }
        }

        public static <T extends Parcelable> void writeTypedObject(Parcel data, T val, int parcelableFlags) {
            if (val != null) {
                data.writeInt(1);
                val.writeToParcel(data, parcelableFlags);
            } else {
                data.writeInt(0);
            }
        }

        public static <T> T readNullableTyped(Parcel in, Parcelable.Creator<T> creator) {
            return readTypedObject(in, creator);
        }

        public static <T extends Parcelable> void writeNullableTyped(Parcel out, T value, int parcelableFlags) {
            writeTypedObject(out, value, parcelableFlags);
        }
    }
}
