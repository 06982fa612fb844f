/*
 * Defines a Binder contract for fetching and refreshing service tokens, querying account flags and
 * per-package visibility, and making a generic Bundle call. ServiceTokenStub is the serving side:
 * onTransact decodes each transaction code, calls the matching abstract method and writes the
 * reply. asInterface gives callers either the local object or a ServiceTokenProxy that marshals
 * the same calls to a remote binder. Both sides must agree on the descriptor, the code numbers and
 * the argument order. ParcelUtils frames every parcelable argument and result with a 0/1 null
 * marker, and EmptyServiceTokenService answers every call with null or false.
 */
package passport;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.passport.servicetoken.data.XmAccountVisibility;

public interface ServiceTokenService extends IInterface {
    /**
     * The proxy writes this string as the interface token on every call and the stub checks it, so
     * a change on one side alone makes every call fail that check.
     */
    String DESCRIPTOR = "com.xiaomi.passport.IPassportServiceTokenService";

    ServiceTokenResult getServiceToken(String serviceId) throws RemoteException;

    boolean isAccountSyncEnabled() throws RemoteException;

    boolean isNotificationEnabled() throws RemoteException;

    boolean isLoginRequired() throws RemoteException;

    XmAccountVisibility getAccountVisibility(String packageName) throws RemoteException;

    XmAccountVisibility getAccountVisibilityForUser(String packageName) throws RemoteException;

    ServiceTokenResult refreshServiceToken(ServiceTokenResult serviceTokenResult) throws RemoteException;

    Bundle callWithBundle(Bundle bundle) throws RemoteException;

    abstract class ServiceTokenStub extends Binder implements ServiceTokenService {
        /**
         * These numbers are the wire contract shared with the proxy methods below; renumbering one
         * without the other routes a call to the wrong method.
         */
        public static final int TRANSACTION_callWithBundle = 8;
        public static final int TRANSACTION_getAccountVisibility = 6;
        public static final int TRANSACTION_getAccountVisibilityForUser = 7;
        public static final int TRANSACTION_getServiceToken = 1;
        public static final int TRANSACTION_isAccountSyncEnabled = 4;
        public static final int TRANSACTION_isLoginRequired = 3;
        public static final int TRANSACTION_isNotificationEnabled = 5;
        public static final int TRANSACTION_refreshServiceToken = 2;

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Registering this object under the descriptor is what lets queryLocalInterface find it,
         * so asInterface can return it directly when caller and service share a process.
         */
        public ServiceTokenStub() {
            attachInterface(this, ServiceTokenService.DESCRIPTOR);
        }

        /**
         * A null binder yields null. A binder that resolves locally to a ServiceTokenService is
         * returned as-is, and its calls then skip parceling entirely. Any other binder is wrapped
         * in a new proxy.
         */
        public static ServiceTokenService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(ServiceTokenService.DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ServiceTokenService)) {
                return new ServiceTokenProxy(iBinder);
            }
            return (ServiceTokenService) queryLocalInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the application call range carry an interface token to check;
            // enforceInterface throws if the token does not match the descriptor. System codes
            // above that range, such as the descriptor query below, arrive without a token and
            // skip the check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(ServiceTokenService.DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_getServiceToken /* 1 */:
                    // The service id is read exactly as the proxy wrote it and may be null.
                    ServiceTokenResult serviceToken = getServiceToken(data.readString());
                    // The proxy calls readException before reading any payload, so this
                    // no-exception header must be written before the result.
                    reply.writeNoException();
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the object as a
                    // return value; the proxy writes its arguments with flag 0 instead.
                    ParcelUtils.writeParcelable(reply, serviceToken, 1);
                    return true;
                case TRANSACTION_refreshServiceToken /* 2 */:
                    // The argument is read through the same null marker the proxy wrote, so a null
                    // token from the caller arrives here as null.
                    ServiceTokenResult refreshServiceToken = refreshServiceToken((ServiceTokenResult) ParcelUtils.readParcelable(data, ServiceTokenResult.CREATOR));
                    reply.writeNoException();
                    ParcelUtils.writeParcelable(reply, refreshServiceToken, 1);
                    return true;
                case TRANSACTION_isLoginRequired /* 3 */:
                    boolean isLoginRequired = isLoginRequired();
                    reply.writeNoException();
                    // Booleans cross the wire as ints; the proxy treats any nonzero value as true.
                    reply.writeInt(isLoginRequired ? 1 : 0);
                    return true;
                case TRANSACTION_isAccountSyncEnabled /* 4 */:
                    boolean isAccountSyncEnabled = isAccountSyncEnabled();
                    reply.writeNoException();
                    reply.writeInt(isAccountSyncEnabled ? 1 : 0);
                    return true;
                case TRANSACTION_isNotificationEnabled /* 5 */:
                    boolean isNotificationEnabled = isNotificationEnabled();
                    reply.writeNoException();
                    reply.writeInt(isNotificationEnabled ? 1 : 0);
                    return true;
                case TRANSACTION_getAccountVisibility /* 6 */:
                    XmAccountVisibility accountVisibility = getAccountVisibility(data.readString());
                    reply.writeNoException();
                    ParcelUtils.writeParcelable(reply, accountVisibility, 1);
                    return true;
                case TRANSACTION_getAccountVisibilityForUser /* 7 */:
                    // Reads the same single string argument as code 6; the two visibility calls
                    // differ only by code and by which implementation method they reach.
                    XmAccountVisibility accountVisibilityForUser = getAccountVisibilityForUser(data.readString());
                    reply.writeNoException();
                    ParcelUtils.writeParcelable(reply, accountVisibilityForUser, 1);
                    return true;
                case TRANSACTION_callWithBundle /* 8 */:
                    Bundle callWithBundle = callWithBundle((Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR));
                    reply.writeNoException();
                    ParcelUtils.writeParcelable(reply, callWithBundle, 1);
                    return true;
                // IBinder.INTERFACE_TRANSACTION
                case 1598968902:
                    reply.writeString(ServiceTokenService.DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes fall through to Binder, which handles its own system
                    // transactions and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class ServiceTokenProxy implements ServiceTokenService {
            /**
             * The binder of the serving process; every method below sends its transaction through
             * it.
             */
            public IBinder remote;

            public ServiceTokenProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return ServiceTokenService.DESCRIPTOR;
            }

            @Override // passport.ServiceTokenService
            public ServiceTokenResult getServiceToken(String serviceId) throws RemoteException {
                // Both parcels come from the system pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ServiceTokenService.DESCRIPTOR);
                    data.writeString(serviceId);
                    // The literal 1 here equals TRANSACTION_getServiceToken. Flags 0 make a
                    // synchronous call that blocks until the stub has written its reply.
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows any exception the stub side wrote into the reply, so the result is
                    // only read after a successful call.
                    reply.readException();

                    // Returns null when the stub wrote the 0 marker for a null result.
                    return (ServiceTokenResult) ParcelUtils.readParcelable(reply, ServiceTokenResult.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // passport.ServiceTokenService
            public ServiceTokenResult refreshServiceToken(ServiceTokenResult serviceTokenResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ServiceTokenService.DESCRIPTOR);
                    // A null token is sent as the single int 0 with no fields after it.
                    ParcelUtils.writeParcelable(data, serviceTokenResult, 0);
                    this.remote.transact(TRANSACTION_refreshServiceToken, data, reply, 0);
                    reply.readException();
                    return (ServiceTokenResult) ParcelUtils.readParcelable(reply, ServiceTokenResult.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // passport.ServiceTokenService
            public boolean isLoginRequired() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ServiceTokenService.DESCRIPTOR);
                    // The result stays false unless the reply int is nonzero, e.g. a reply of 1
                    // yields true and 0 yields false.
                    boolean result = false;
                    this.remote.transact(ServiceTokenStub.TRANSACTION_isLoginRequired, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // passport.ServiceTokenService
            public boolean isAccountSyncEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ServiceTokenService.DESCRIPTOR);
                    boolean result = false;
                    this.remote.transact(ServiceTokenStub.TRANSACTION_isAccountSyncEnabled, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // passport.ServiceTokenService
            public boolean isNotificationEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ServiceTokenService.DESCRIPTOR);
                    boolean result = false;
                    this.remote.transact(ServiceTokenStub.TRANSACTION_isNotificationEnabled, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // passport.ServiceTokenService
            public XmAccountVisibility getAccountVisibility(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ServiceTokenService.DESCRIPTOR);
                    data.writeString(packageName);
                    this.remote.transact(ServiceTokenStub.TRANSACTION_getAccountVisibility, data, reply, 0);
                    reply.readException();
                    return (XmAccountVisibility) ParcelUtils.readParcelable(reply, XmAccountVisibility.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // passport.ServiceTokenService
            public XmAccountVisibility getAccountVisibilityForUser(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ServiceTokenService.DESCRIPTOR);
                    data.writeString(packageName);
                    this.remote.transact(ServiceTokenStub.TRANSACTION_getAccountVisibilityForUser, data, reply, 0);
                    reply.readException();
                    return (XmAccountVisibility) ParcelUtils.readParcelable(reply, XmAccountVisibility.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // passport.ServiceTokenService
            public Bundle callWithBundle(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ServiceTokenService.DESCRIPTOR);
                    // A null bundle is sent as marker 0, so the stub's implementation receives
                    // null.
                    ParcelUtils.writeParcelable(data, bundle, 0);
                    this.remote.transact(ServiceTokenStub.TRANSACTION_callWithBundle, data, reply, 0);
                    reply.readException();
                    return (Bundle) ParcelUtils.readParcelable(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Helpers used on both sides of the channel so the write and read framing always match.
     */
    class ParcelUtils {
        public static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
            writeNullable(parcel, parcelable, flags);
        }

        public static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return readNullable(parcel, creator);
        }

        /**
         * Consumes the marker int first: 0 means null and nothing further is read, while any other
         * value hands the rest of the parcel to the creator.
         */
        public static <T> T readNullable(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() == 0) {
                return null;
            }
            return creator.createFromParcel(parcel);
        }

        /**
         * Writes a marker int before the object, e.g. null writes only 0, and a non-null value
         * writes 1 followed by whatever its writeToParcel emits. The creator on the reading side
         * must consume exactly those fields, or every later read from the parcel is misaligned.
         */
        public static <T extends Parcelable> void writeNullable(Parcel parcel, T value, int flags) {
            if (value == null) {
                parcel.writeInt(0);
                return;
            }
            parcel.writeInt(1);
            value.writeToParcel(parcel, flags);
        }
    }

    /**
     * Answers every query locally with no IPC. Tokens, visibility and bundles are null and all
     * flags are false, so callers must treat a null token as no result.
     */
    class EmptyServiceTokenService implements ServiceTokenService {
        @Override // passport.ServiceTokenService
        public ServiceTokenResult getServiceToken(String serviceId) throws RemoteException {
            return null;
        }

        @Override // passport.ServiceTokenService
        public boolean isLoginRequired() throws RemoteException {
            return false;
        }

        @Override // passport.ServiceTokenService
        public boolean isAccountSyncEnabled() throws RemoteException {
            return false;
        }

        @Override // passport.ServiceTokenService
        public boolean isNotificationEnabled() throws RemoteException {
            return false;
        }

        @Override // passport.ServiceTokenService
        public XmAccountVisibility getAccountVisibility(String packageName) throws RemoteException {
            return null;
        }

        @Override // passport.ServiceTokenService
        public XmAccountVisibility getAccountVisibilityForUser(String packageName) throws RemoteException {
            return null;
        }

        @Override // passport.ServiceTokenService
        public ServiceTokenResult refreshServiceToken(ServiceTokenResult serviceTokenResult) throws RemoteException {
            return null;
        }

        @Override // passport.ServiceTokenService
        public Bundle callWithBundle(Bundle bundle) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            // Returns null, so this object has no binder to hand to another process and
            // asInterface cannot resolve it.
            return null;
        }
    }
}
