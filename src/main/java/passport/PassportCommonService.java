/*
 * Defines a Binder IPC contract of four calls together with the marshalling code for both ends of
 * it. A caller passes an IBinder to Stub.asInterface and gets back either the in-process object or
 * a Proxy. Each Proxy method writes the interface token and its arguments into a Parcel, transacts
 * with a fixed code and reads the reply. Stub.onTransact checks the token, reads the arguments in
 * the same order, calls the implementation and writes the result back. ParcelHelper adds an int
 * before each nullable parcelable so both ends agree on null, and NullPassportService answers
 * every call with null or nothing.
 */
package passport;

import android.accounts.Account;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.accountsdk.service.DeviceInfoResult;

public interface PassportCommonService extends IInterface {

    /**
     * Each proxy call writes this as its interface token, onTransact enforces it, and
     * queryLocalInterface looks it up, so changing it on only one side makes every call fail the
     * enforceInterface check.
     */
    String DESCRIPTOR = "com.xiaomi.passport.IPassportCommonService";

    /**
     * 获取设备信息
     *
     * @see DeviceInfoResult
     */
    DeviceInfoResult getDeviceInfo(String s, int i) throws RemoteException;

    String[] getPassportTokens(Account account, String s, String[] strings) throws RemoteException;

    void updateAccountInfo(Account account, String s, String[] strings, String[] strings1) throws RemoteException;

    Bundle queryBundle(String[] strings) throws RemoteException;

    abstract class Stub extends Binder implements PassportCommonService {
        /**
         * The codes run in sequence from FIRST_CALL_TRANSACTION, for example queryBundle is
         * FIRST_CALL_TRANSACTION + 3. Proxy and onTransact must use the same numbers, so
         * reordering or inserting one breaks calls between processes built from different copies.
         */
        public static final int TRANSACTION_getDeviceInfo = IBinder.FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_getPassportTokens = IBinder.FIRST_CALL_TRANSACTION + 1;
        public static final int TRANSACTION_updateAccountInfo = IBinder.FIRST_CALL_TRANSACTION + 2;
        public static final int TRANSACTION_queryBundle = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // return it directly to same-process callers, so their calls skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object when one is registered and
         * implements this interface. Otherwise it wraps the binder in a new Proxy, so the calls
         * cross the process boundary.
         */
        public static PassportCommonService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return localInterface instanceof PassportCommonService
                    ? ((PassportCommonService) localInterface) : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only codes in the user range carry the token that Proxy writes. System codes such as
            // INTERFACE_TRANSACTION are not checked, because they carry no token.
            if (code >= IBinder.FIRST_CALL_TRANSACTION
                    && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }

            // Answers a descriptor query with DESCRIPTOR and reads no arguments.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            } else {
                switch (code) {
                    case TRANSACTION_getDeviceInfo: {
                        String devId = data.readString();
                        int intFlag = data.readInt();
                        DeviceInfoResult result = this.getDeviceInfo(devId, intFlag);
                        // The no-exception header goes first because Proxy calls readException
                        // before it reads any result.
                        reply.writeNoException();
                        // The result goes through ParcelHelper, so a null DeviceInfoResult arrives
                        // at the caller as null rather than as a broken read.
                        ParcelHelper.writeParcelable(reply, result,
                                Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        return true;
                    }

                    case TRANSACTION_getPassportTokens: {
                        // The read order must match the write order in Proxy.getPassportTokens: a
                        // framed Account, then a string, then a string array.
                        Account account = (Account) ParcelHelper.readParcelable(data,
                                Account.CREATOR);
                        String serviceId = data.readString();
                        String[] packageName = data.createStringArray();
                        String[] tokens = this.getPassportTokens(account, serviceId, packageName);
                        reply.writeNoException();
                        // writeStringArray also encodes a null array, which createStringArray on
                        // the proxy side returns as null.
                        reply.writeStringArray(tokens);
                        return true;
                    }

                    case TRANSACTION_updateAccountInfo: {
                        Account account = (Account) ParcelHelper.readParcelable(data,
                                Account.CREATOR);
                        String serviceId = data.readString();
                        String[] passportTokens = data.createStringArray();
                        String[] cookies = data.createStringArray();
                        // For this void call the reply holds only the no-exception header.
                        this.updateAccountInfo(account, serviceId, passportTokens, cookies);
                        reply.writeNoException();
                        return true;
                    }

                    case TRANSACTION_queryBundle: {
                        String[] key = data.createStringArray();
                        Bundle bundle = this.queryBundle(key);
                        reply.writeNoException();
                        ParcelHelper.writeParcelable(reply, bundle,
                                Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        return true;
                    }
                }

                // Codes not handled above, including the other system transactions, are passed to
                // Binder.onTransact.
                return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation that forwards each call to the remote binder. Each transact
         * uses flags 0, so it is synchronous and blocks until the service replies.
         */
        public static class Proxy implements PassportCommonService {

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public DeviceInfoResult getDeviceInfo(String s, int i) throws RemoteException {
                // Every proxy method follows the same order. It writes the token first, because
                // onTransact enforces it before reading the arguments. It then transacts, and
                // readException rethrows any exception the service reported before the result is
                // read. The finally block recycles both parcels even when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                DeviceInfoResult _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(s);
                    _data.writeInt(i);
                    this.remote.transact(Stub.TRANSACTION_getDeviceInfo, _data, _reply, 0);
                    _reply.readException();
                    // If the service returned null, the reply holds an int 0 after the header, and
                    // _result becomes null without calling the creator.
                    _result = (DeviceInfoResult) ParcelHelper.readParcelable(_reply, DeviceInfoResult.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public String[] getPassportTokens(Account account, String s, String[] strings) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 marks the account as an argument, not a return value. A null account
                    // is sent as a single int 0 and arrives as null on the service side.
                    ParcelHelper.writeParcelable(_data, account, 0);
                    _data.writeString(s);
                    _data.writeStringArray(strings);
                    this.remote.transact(Stub.TRANSACTION_getPassportTokens, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public void updateAccountInfo(Account account, String s, String[] strings, String[] strings1) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    ParcelHelper.writeParcelable(_data, account, 0);
                    _data.writeString(s);
                    _data.writeStringArray(strings);
                    // onTransact reads the two arrays back in this order, so swapping these writes
                    // would swap strings and strings1 at the service.
                    _data.writeStringArray(strings1);
                    this.remote.transact(Stub.TRANSACTION_updateAccountInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle queryBundle(String[] s) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(s);
                    this.remote.transact(Stub.TRANSACTION_queryBundle, _data, _reply, 0);
                    _reply.readException();
                    // The Bundle goes through the same presence framing as the other results, so a
                    // null Bundle from the service comes back as null.
                    _result = (Bundle) ParcelHelper.readParcelable(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }

    /**
     * Frames a nullable parcelable as an int flag followed by the object. For example, null is
     * written as [0] and an object as [1, its fields]. Both ends must use this for the same slot,
     * because a plain parcelable read at that position would treat the flag as object data.
     */
    class ParcelHelper {
        public static void writeParcelable(Parcel parcel, Parcelable object, int arg) {
            ParcelHelper.writeNullableParcelable(parcel, object, arg);
        }

        /**
         * Takes a raw Creator and returns Object, so every caller casts the result to the type it
         * expects.
         */
        public static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return ParcelHelper.readNullableParcelable(parcel, creator);
        }

        public static <T> T readNullableParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            // Any nonzero flag counts as present, but the writer only ever writes 1.
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        public static <T extends Parcelable> void writeNullableParcelable(Parcel dest, T object, int parcelableFlags) {
            if (object != null) {
                dest.writeInt(1);
                object.writeToParcel(dest, parcelableFlags);
            } else {
                dest.writeInt(0);
            }
        }
    }

    /**
     * Every method returns null or does nothing, asBinder included, so a caller holding it gets
     * empty results instead of making a binder call.
     */
    class NullPassportService implements PassportCommonService {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public DeviceInfoResult getDeviceInfo(String s, int i) throws RemoteException {
            return null;
        }

        @Override
        public String[] getPassportTokens(Account account, String s, String[] strings) throws RemoteException {
            return null;
        }

        @Override
        public void updateAccountInfo(Account account, String s, String[] strings, String[] strings1) throws RemoteException {
        }

        @Override
        public Bundle queryBundle(String[] s) throws RemoteException {
            return null;
        }
    }
}
