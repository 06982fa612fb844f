/*
 * Uses the same stub/proxy layout for one call, getFeatures, which returns a Bundle that may be
 * null. On the wire the Bundle is an int presence flag followed, only when nonzero, by its
 * contents. The nested ParcelUtils writes and reads that format, so both sides stay in step.
 * NullUniversalFeatureManager returns null without IPC.
 */
package app.continuity;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IUniversalFeatureManager extends IInterface {

    String DESCRIPTOR = "com.xiaomi.continuity.IUniversalFeatureManager";

    Bundle getFeatures() throws RemoteException;

    class NullUniversalFeatureManager implements IUniversalFeatureManager {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public Bundle getFeatures() throws RemoteException {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IUniversalFeatureManager {

        /**
         * This is code 1, the same number the other interface uses for getService. The two
         * interfaces are told apart by DESCRIPTOR.
         */
        public static final int TRANSACTION_getFeatures = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // As in the other stub, only user call codes are checked against the interface token.
            if (code >= IBinder.FIRST_CALL_TRANSACTION
                    && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_getFeatures) {
                Bundle bundle = getFeatures();
                reply.writeNoException();
                // The return-value flag tells the Bundle it is being written as a method result.
                ParcelUtils.writeNullableParcelable(reply, bundle, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        public static IUniversalFeatureManager asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A same-process binder yields the local object; any other binder is wrapped in a
            // Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IUniversalFeatureManager)) {
                return (IUniversalFeatureManager) iin;
            }
            return new Proxy(obj);
        }

        public static class Proxy implements IUniversalFeatureManager {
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
            public Bundle getFeatures() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Bundle result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Apart from the token, the request carries no arguments.
                    remote.transact(TRANSACTION_getFeatures, data, reply, 0);
                    reply.readException();
                    // This reads the presence flag first and then the Bundle, mirroring the write
                    // in onTransact.
                    result = ParcelUtils.readNullableParcelable(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }

    class ParcelUtils {
        public static <T> T readNullableParcelable(Parcel in,
                                                   Parcelable.Creator<T> creator) {
            // A value of 0 means null, and the creator is never called. Any other value means the
            // object's contents follow immediately.
            if (in.readInt() != 0) {
                return creator.createFromParcel(in);
            }
            return null;
        }

        public static <T extends Parcelable> void writeNullableParcelable(Parcel out, T object,
                                                                          int flags) {
            // A null object writes only 0. A present object writes 1 and then its own parcel data,
            // which is the order readNullableParcelable expects.
            if (object != null) {
                out.writeInt(1);
                object.writeToParcel(out, flags);
            } else {
                out.writeInt(0);
            }
        }

    }

}
