/*
 * Defines a Binder contract for a phone-number service with four calls, each carried under a fixed
 * transaction code. The proxy writes the interface token and the arguments into a Parcel, calls
 * transact, then reads the exception header and the result. The stub's onTransact reads the same
 * fields in the same order and dispatches to the abstract methods that a service subclass
 * provides. asInterface hands out the local stub when the binder is in the same process and wraps
 * a remote binder in the proxy otherwise. Booleans travel as ints, and the Bundle result travels
 * behind a presence flag, so null survives the trip.
 */
package app.galrania.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder interface of the phone-number service, with its stub, proxy and a no-op default.
 */
public interface PhoneNumService extends IInterface {
    /**
     * The stub and the proxy repeat this descriptor as literal strings, so renaming it means
     * changing every copy, or the token checks fail.
     */
    String DESCRIPTOR = "com.xiaomi.galrania.service.IPhoneNumService";

    /**
     * Binder transaction 4.
     */
    boolean unbind(int index, String value, int extra) throws RemoteException;

    /**
     * Binder transaction 3.
     */
    boolean isActivated(int index, String value, int extra) throws RemoteException;

    /**
     * Binder transaction 2; the result may be null.
     */
    Bundle getPhoneNumInfo(int index, String value, int extra, boolean enabled) throws RemoteException;

    /**
     * Binder transaction 1.
     */
    boolean savePhoneNumber(int index, String first, String second) throws RemoteException;

    /**
     * Writes and reads nullable parcelables, prefixed by a presence flag.
     */
    class ParcelHelper {
        /**
         * The leading int is a presence flag: 1 is followed by the object's own fields, and 0
         * stands alone for null.
         */
        public static <T extends Parcelable> void writeParcelableValue(Parcel parcel, T value, int flags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }



        /**
         * A nonzero flag hands the following bytes to the creator, while 0 yields null and
         * consumes nothing more; a reply holding just 0 reads back as null.
         */
        public static <T> T readParcelableValue(Parcel parcel, Parcelable.Creator<T> creator) {
            return (parcel.readInt() != 0) ? creator.createFromParcel(parcel) : null;
        }



        /**
         * An untyped wrapper so the stub can pass a Bundle without naming the type parameter.
         */
        public static void writeNullableParcelable(Parcel parcel, Parcelable value, int flags) {
            writeParcelableValue(parcel, value, flags);
        }

        /**
         * The caller must cast the result; the proxy casts it to Bundle.
         */
        public static Object readNullableParcelable(Parcel parcel, Parcelable.Creator creator) {
            return readParcelableValue(parcel, creator);
        }
    }

    /**
     * Service-side binder that unpacks incoming transactions and dispatches them to the interface methods.
     */
    abstract class PhoneNumServiceStub extends Binder implements PhoneNumService {
        /**
         * These values must equal the codes the proxy passes to transact and the literals in the
         * stub's switch.
         */
        public static final int transactionSavePhoneNumber = 1;
        public static final int transactionGetPhoneNumInfo = 2;
        public static final int transactionIsActivated = 3;

        public static final int transactionUnbind = 4;

        public PhoneNumServiceStub() {
            // Registering under the descriptor lets queryLocalInterface in asInterface find this
            // object for same-process callers.
            attachInterface(this, "com.xiaomi.galrania.service.IPhoneNumService");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // 1 to 16777215 is the Binder range for user call codes; enforceInterface checks the
            // caller's token and throws if it does not match.
            if (code >= 1 && code <= 16777215)
                data.enforceInterface("com.xiaomi.galrania.service.IPhoneNumService");
            // 1598968902 is the interface descriptor query
            if (code != 1598968902) {
                int index;
                int extra;
                String value;
                boolean result;
                Bundle bundle;
                // Each case reads in exactly the proxy's write order; for code 2 that is int,
                // string, int, then an int used as a boolean.
                switch (code) {
                    default:
                        // Codes this interface does not handle fall through to Binder's own
                        // handling, which reports them as not handled.
                        return super.onTransact(code, data, reply, flags);
                    case 4:
                        index = data.readInt();
                        value = data.readString();
                        extra = data.readInt();
                        result = unbind(index, value, extra);
                        // The proxy calls readException before reading the result, so the
                        // no-exception header must come first.
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 3:
                        index = data.readInt();
                        value = data.readString();
                        extra = data.readInt();
                        result = isActivated(index, value, extra);
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 2:
                        index = data.readInt();
                        value = data.readString();
                        extra = data.readInt();
                        // Any nonzero value counts as true, matching the 1 or 0 the proxy writes.
                        boolean enabled = data.readInt() != 0;
                        bundle = getPhoneNumInfo(index, value, extra, enabled);
                        reply.writeNoException();
                        // Flag 1 marks the write as a return value, and the helper prefixes the
                        // Bundle with its presence flag.
                        ParcelHelper.writeNullableParcelable(reply, bundle, 1);
                        return true;
                    case 1:
                        // Code 1 leaves the switch so the savePhoneNumber call after it handles
                        // this code.
                        break;
                }
                index = data.readInt();
                String first = data.readString();
                String second = data.readString();
                result = savePhoneNumber(index, first, second);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            // The descriptor query is answered with the bare string and no exception header.
            reply.writeString("com.xiaomi.galrania.service.IPhoneNumService");
            return true;
        }

        /**
         * Client-side proxy that marshals calls to a remote binder.
         */
        public static class PhoneNumServiceProxy implements PhoneNumService {
            /**
             * The remote binder that every call is sent through, and also what asBinder returns.
             */
            public IBinder remote;

            public PhoneNumServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public Bundle getPhoneNumInfo(int index, String value, int extra, boolean enabled) throws RemoteException {
                // Parcels come from a pool; the finally block gives both back even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.galrania.service.IPhoneNumService");
                    data.writeInt(index);
                    data.writeString(value);
                    data.writeInt(extra);
                    data.writeInt(enabled ? 1 : 0);
                    // Flags 0 make the call synchronous, so this blocks until the service writes
                    // its reply.
                    this.remote.transact(2, data, reply, 0);
                    // Rethrows an exception the service side wrote into the reply, before any
                    // result is read.
                    reply.readException();
                    // A leading 0 in the reply gives null here, so callers must handle a missing
                    // Bundle.
                    return (Bundle) ParcelHelper.readNullableParcelable(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }



            public String getInterfaceDescriptor() {
                return "com.xiaomi.galrania.service.IPhoneNumService";
            }

            public boolean isActivated(int index, String value, int extra) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.galrania.service.IPhoneNumService");
                    data.writeInt(index);
                    data.writeString(value);
                    data.writeInt(extra);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    // The service writes 1 for true and 0 for false; any nonzero int is taken as
                    // true.
                    if (reply.readInt() != 0)
                        result = true;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean savePhoneNumber(int index, String first, String second) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.galrania.service.IPhoneNumService");
                    data.writeInt(index);
                    data.writeString(first);
                    data.writeString(second);
                    // Code 1 reaches the savePhoneNumber call that runs after the switch in
                    // onTransact.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        result = true;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean unbind(int index, String value, int extra) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.galrania.service.IPhoneNumService");
                    data.writeInt(index);
                    data.writeString(value);
                    data.writeInt(extra);
                    // Code 4 maps to the unbind case in onTransact.
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        result = true;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }




        /**
         * A null binder yields null; a same-process stub is returned directly without marshalling,
         * and any other binder is wrapped in a new proxy.
         */
        public static PhoneNumService asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iInterface = binder.queryLocalInterface("com.xiaomi.galrania.service.IPhoneNumService");
            // The instanceof check keeps a different local object registered under this descriptor
            // from being returned with the wrong type.
            return (iInterface != null && iInterface instanceof PhoneNumService) ? (PhoneNumService) iInterface : new PhoneNumServiceProxy(binder);
        }
    }

    /**
     * No-op implementation that returns false or null for every call.
     */
    class PhoneNumServiceDefault implements PhoneNumService {
        public boolean savePhoneNumber(int index, String first, String second) throws RemoteException {
            return false;
        }

        public Bundle getPhoneNumInfo(int index, String value, int extra, boolean enabled) throws RemoteException {
            return null;
        }

        public boolean isActivated(int index, String value, int extra) throws RemoteException {
            return false;
        }

        public boolean unbind(int index, String value, int extra) throws RemoteException {
            return false;
        }

        /**
         * With no binder behind it, this default cannot be sent to another process or linked for
         * death notices.
         */
        public IBinder asBinder() {
            return null;
        }
    }
}
