/*
 * Defines a Binder contract for account-authenticator calls in which the caller sends requests and
 * receives no return values. Stub.asInterface gives callers either the in-process object or a
 * Proxy2. Proxy2 packs each call into a Parcel in a fixed order: descriptor token, response
 * callback binder, then the arguments. It sends the parcel one-way. Stub.onTransact reads the
 * fields back in the same order and dispatches to the abstract methods that a subclass implements.
 * ParcelHelper adds a presence flag so that nullable Parcelables survive the trip, and NoOp is an
 * implementation that ignores every call.
 */
package com.xiaomi.accounts;

import android.accounts.Account;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Every method returns void and, across processes, is sent without a reply parcel. A caller
 * therefore learns nothing from the call itself; the response binder passed as the first argument
 * travels with each request for the other side to use.
 */
public interface IAccountAuthenticator extends IInterface {
    /**
     * Proxy2 and Stub repeat this text as a literal instead of using the constant, so a change
     * here must be copied into every literal or token checks will fail.
     */
    String DESCRIPTOR = "com.xiaomi.accounts.IAccountAuthenticator";

    /**
     * Receiving side: a concrete subclass implements the interface methods, and onTransact turns
     * incoming parcels into calls on them.
     */
    public static abstract class Stub extends Binder implements IAccountAuthenticator {
        /**
         * These codes must equal the literal numbers used in Proxy2's transact calls and in
         * onTransact's switch; neither of those refers to these constants.
         */
        public static final int TRANSACTION_addAccount = 1;
        public static final int TRANSACTION_confirmCredentials = 2;
        public static final int TRANSACTION_editProperties = 6;
        public static final int TRANSACTION_getAccountRemovalAllowed = 8;
        public static final int TRANSACTION_getAuthToken = 5;
        public static final int TRANSACTION_getAuthTokenLabel = 4;
        public static final int TRANSACTION_hasFeatures = 7;
        public static final int TRANSACTION_updateCredentials = 3;

        /**
         * Sending side used when the binder belongs to another process; each method serializes its
         * arguments and forwards them to remote.
         */
        public static class Proxy2 implements IAccountAuthenticator {
            /**
             * Public and mutable; every call uses whatever binder it holds at that moment.
             */
            public IBinder remote;

            public Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return "com.xiaomi.accounts.IAccountAuthenticator";
            }

            @Override
            public void addAccount(com.xiaomi.accounts.AccountAuthenticatorResponse accountAuthenticatorResponse, String accountType, String authTokenType, String[] requiredFeatures, Bundle bundle) throws RemoteException {
                // A Parcel is taken from the pool per call and is always recycled in the finally
                // block, even if writing or transact throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.accounts.IAccountAuthenticator");
                    data.writeStrongInterface(accountAuthenticatorResponse);
                    data.writeString(accountType);
                    data.writeString(authTokenType);
                    // The string array is written with its length, so the stub's createStringArray
                    // reads it back whole, including a null array.
                    data.writeStringArray(requiredFeatures);
                    // Flag 0 is passed through to writeToParcel; the bundle may be null, and
                    // ParcelHelper then writes only a 0 marker.
                    ParcelHelper.writeParcelable(data, bundle, 0);
                    // Reply is null and flag 1 makes the call one-way, so this returns without
                    // waiting for the stub; transact's boolean result is ignored.
                    this.remote.transact(1, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void confirmCredentials(com.xiaomi.accounts.AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.accounts.IAccountAuthenticator");
                    data.writeStrongInterface(accountAuthenticatorResponse);
                    // Account and bundle use the same presence-flag encoding, and onTransact case
                    // 2 reads them in exactly this order.
                    ParcelHelper.writeParcelable(data, account, 0);
                    ParcelHelper.writeParcelable(data, bundle, 0);
                    this.remote.transact(2, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void updateCredentials(com.xiaomi.accounts.AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String authTokenType, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.accounts.IAccountAuthenticator");
                    data.writeStrongInterface(accountAuthenticatorResponse);
                    ParcelHelper.writeParcelable(data, account, 0);
                    // The token type sits between the two Parcelables, matching the read order in
                    // onTransact case 3.
                    data.writeString(authTokenType);
                    ParcelHelper.writeParcelable(data, bundle, 0);
                    this.remote.transact(3, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void getAuthTokenLabel(com.xiaomi.accounts.AccountAuthenticatorResponse accountAuthenticatorResponse, String authTokenType) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.accounts.IAccountAuthenticator");
                    data.writeStrongInterface(accountAuthenticatorResponse);
                    // Only two fields follow the token here, so case 4 must read nothing more.
                    data.writeString(authTokenType);
                    this.remote.transact(4, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void getAuthToken(com.xiaomi.accounts.AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String authTokenType, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.accounts.IAccountAuthenticator");
                    data.writeStrongInterface(accountAuthenticatorResponse);
                    // Same field layout as updateCredentials, but sent with code 5, so only the
                    // code tells the two apart on arrival.
                    ParcelHelper.writeParcelable(data, account, 0);
                    data.writeString(authTokenType);
                    ParcelHelper.writeParcelable(data, bundle, 0);
                    this.remote.transact(5, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void editProperties(com.xiaomi.accounts.AccountAuthenticatorResponse accountAuthenticatorResponse, String accountType) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.accounts.IAccountAuthenticator");
                    data.writeStrongInterface(accountAuthenticatorResponse);
                    // Account type is written as a plain string; null is carried by the string
                    // encoding itself.
                    data.writeString(accountType);
                    this.remote.transact(6, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void hasFeatures(com.xiaomi.accounts.AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String[] features) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.accounts.IAccountAuthenticator");
                    data.writeStrongInterface(accountAuthenticatorResponse);
                    ParcelHelper.writeParcelable(data, account, 0);
                    // Features go last, after the flagged account, matching createStringArray at
                    // the end of case 7.
                    data.writeStringArray(features);
                    this.remote.transact(7, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void getAccountRemovalAllowed(com.xiaomi.accounts.AccountAuthenticatorResponse accountAuthenticatorResponse, Account account) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.accounts.IAccountAuthenticator");
                    data.writeStrongInterface(accountAuthenticatorResponse);
                    // The account is the final field; case 8 reads just the callback and this
                    // account.
                    ParcelHelper.writeParcelable(data, account, 0);
                    this.remote.transact(8, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Registering this object under the descriptor lets queryLocalInterface find it, which is
         * what lets asInterface skip the proxy in-process.
         */
        public Stub() {
            attachInterface(this, "com.xiaomi.accounts.IAccountAuthenticator");
        }

        /**
         * Returns null for a null binder and never throws for an unknown one.
         */
        public static IAccountAuthenticator asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.xiaomi.accounts.IAccountAuthenticator");
            // A local object of the right type is returned directly, so calls run synchronously on
            // the caller's thread. Any other binder is wrapped in a new Proxy2.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IAccountAuthenticator)) ? new Proxy2(iBinder) : (IAccountAuthenticator) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 to 16777215 must begin with the descriptor token that Proxy2 writes;
            // enforceInterface throws a SecurityException on a mismatch before any argument is
            // read. Codes outside that range skip the check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.xiaomi.accounts.IAccountAuthenticator");
            }
            // This one code is answered with the descriptor string rather than dispatched to a
            // method.
            if (code != 1598968902) {
                switch (code) {
                    case 1:
                        // Java evaluates arguments left to right, so the nested read calls consume
                        // the parcel in exactly the order Proxy2.addAccount wrote it; reordering
                        // parameters here breaks decoding.
                        addAccount(com.xiaomi.accounts.AccountAuthenticatorResponse.RemoteCallbackStub.asInterface(data.readStrongBinder()), data.readString(), data.readString(), data.createStringArray(), (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR));
                        break;
                    case 2:
                        // readParcelable returns Object, so each value is cast to the type whose
                        // CREATOR was used.
                        confirmCredentials(com.xiaomi.accounts.AccountAuthenticatorResponse.RemoteCallbackStub.asInterface(data.readStrongBinder()), (Account) ParcelHelper.readParcelable(data, Account.CREATOR), (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR));
                        break;
                    case 3:
                        updateCredentials(com.xiaomi.accounts.AccountAuthenticatorResponse.RemoteCallbackStub.asInterface(data.readStrongBinder()), (Account) ParcelHelper.readParcelable(data, Account.CREATOR), data.readString(), (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR));
                        break;
                    case 4:
                        getAuthTokenLabel(com.xiaomi.accounts.AccountAuthenticatorResponse.RemoteCallbackStub.asInterface(data.readStrongBinder()), data.readString());
                        break;
                    case 5:
                        getAuthToken(com.xiaomi.accounts.AccountAuthenticatorResponse.RemoteCallbackStub.asInterface(data.readStrongBinder()), (Account) ParcelHelper.readParcelable(data, Account.CREATOR), data.readString(), (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR));
                        break;
                    case 6:
                        editProperties(com.xiaomi.accounts.AccountAuthenticatorResponse.RemoteCallbackStub.asInterface(data.readStrongBinder()), data.readString());
                        break;
                    case 7:
                        // createStringArray rebuilds the array the proxy wrote with
                        // writeStringArray.
                        hasFeatures(com.xiaomi.accounts.AccountAuthenticatorResponse.RemoteCallbackStub.asInterface(data.readStrongBinder()), (Account) ParcelHelper.readParcelable(data, Account.CREATOR), data.createStringArray());
                        break;
                    case 8:
                        getAccountRemovalAllowed(com.xiaomi.accounts.AccountAuthenticatorResponse.RemoteCallbackStub.asInterface(data.readStrongBinder()), (Account) ParcelHelper.readParcelable(data, Account.CREATOR));
                        break;
                    default:
                        // Unknown codes go to Binder's default handling, whose boolean is returned
                        // as is.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                // Only this branch writes a reply. The call cases write nothing to reply because
                // the proxy sends them one-way with no reply parcel.
                reply.writeString("com.xiaomi.accounts.IAccountAuthenticator");
            }
            // Reporting true tells Binder that the code was handled, including the one-way cases
            // that wrote nothing.
            return true;
        }
    }

    /**
     * Writes nullable Parcelables as an int marker followed by the object, so a null costs only 4
     * bytes and the reader knows whether to call the creator.
     */
    public static class ParcelHelper {
        /**
         * For example, a non-null bundle writes 1 followed by its own fields, while null writes a
         * single 0 and nothing more.
         */
        public static <T extends Parcelable> void writeTypedObject(Parcel parcel, T parcelable, int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }

        /**
         * Any nonzero marker counts as present, so the marker must be read before the object body
         * or the following fields shift.
         */
        public static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Thin wrapper kept so call sites read as Parcelable writes; behaviour is identical to
         * writeTypedObject.
         */
        public static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
            writeTypedObject(parcel, parcelable, flags);
        }

        /**
         * Raw Creator type means the result is untyped; callers cast it to the expected class.
         */
        public static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return readTypedObject(parcel, creator);
        }
    }

    /**
     * Every method does nothing, and no response callback is touched, so a caller waiting on a
     * result through it will not get one.
     */
    public static class NoOp implements IAccountAuthenticator {
        @Override
        public void addAccount(com.xiaomi.accounts.AccountAuthenticatorResponse accountAuthenticatorResponse, String accountType, String authTokenType, String[] requiredFeatures, Bundle bundle) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            // Returns null rather than a binder, so this object cannot be sent across processes.
            return null;
        }

        @Override
        public void confirmCredentials(com.xiaomi.accounts.AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, Bundle bundle) throws RemoteException {
        }

        @Override
        public void editProperties(com.xiaomi.accounts.AccountAuthenticatorResponse accountAuthenticatorResponse, String accountType) throws RemoteException {
        }

        @Override
        public void getAccountRemovalAllowed(com.xiaomi.accounts.AccountAuthenticatorResponse accountAuthenticatorResponse, Account account) throws RemoteException {
        }

        @Override
        public void getAuthToken(com.xiaomi.accounts.AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String authTokenType, Bundle bundle) throws RemoteException {
        }

        @Override
        public void getAuthTokenLabel(com.xiaomi.accounts.AccountAuthenticatorResponse accountAuthenticatorResponse, String authTokenType) throws RemoteException {
        }

        @Override
        public void hasFeatures(com.xiaomi.accounts.AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String[] features) throws RemoteException {
        }

        @Override
        public void updateCredentials(com.xiaomi.accounts.AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String authTokenType, Bundle bundle) throws RemoteException {
        }
    }

    /**
     * Across processes, this and every method below arrive through onTransact with the response
     * rebuilt from a binder, and they run after the sender has already returned.
     */
    void addAccount(com.xiaomi.accounts.AccountAuthenticatorResponse accountAuthenticatorResponse, String accountType, String authTokenType, String[] requiredFeatures, Bundle bundle) throws RemoteException;

    void confirmCredentials(com.xiaomi.accounts.AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, Bundle bundle) throws RemoteException;

    void editProperties(com.xiaomi.accounts.AccountAuthenticatorResponse accountAuthenticatorResponse, String accountType) throws RemoteException;

    void getAccountRemovalAllowed(com.xiaomi.accounts.AccountAuthenticatorResponse accountAuthenticatorResponse, Account account) throws RemoteException;

    void getAuthToken(com.xiaomi.accounts.AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String authTokenType, Bundle bundle) throws RemoteException;

    void getAuthTokenLabel(com.xiaomi.accounts.AccountAuthenticatorResponse accountAuthenticatorResponse, String authTokenType) throws RemoteException;

    void hasFeatures(com.xiaomi.accounts.AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String[] features) throws RemoteException;

    void updateCredentials(com.xiaomi.accounts.AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String authTokenType, Bundle bundle) throws RemoteException;
}
