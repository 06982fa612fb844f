/*
 * Defines a Binder IPC contract for an account service together with both ends of it: a stub that
 * a service subclasses to answer calls, a proxy that turns each interface call into a Parcel
 * transaction, and a default implementation that answers without any IPC. A caller gets an
 * instance from asInterface. Each proxy method writes the interface token and its arguments, sends
 * a numbered transaction to the remote binder, then reads an exception marker and the result. On
 * the service side, onTransact checks the token, reads the arguments in the same order, calls the
 * abstract method and writes the marker and result back. Nullable parcelables in either direction
 * travel behind a 1/0 presence int through ParcelHelper.
 */
package account.service;

import android.accounts.Account;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.accountsdk.account.XiaomiAccount;

public interface XiaomiAccountService extends IInterface {
    /**
     * Interface token written at the start of every proxy call and enforced by onTransact; it is
     * also the key used by attachInterface and queryLocalInterface, so both sides must carry the
     * same string or calls are rejected.
     */
    String DESCRIPTOR = "com.xiaomi.accountsdk.account.IXiaomiAccountService";

    String getSecurityToken(Account account) throws RemoteException;

    String getUserId(Account account) throws RemoteException;

    String getSignature(String str) throws RemoteException;

    /**
     * On the wire the flag travels as an int written before the account, and any nonzero value is
     * read back as true.
     */
    XiaomiAccount getAccount(boolean flag, Account account) throws RemoteException;

    String getUidByName(String name) throws RemoteException;

    String getServiceToken(Account account) throws RemoteException;

    String getDeviceId() throws RemoteException;

    ParcelFileDescriptor getIconFd(String iconType) throws RemoteException;

    String getSid(Account account) throws RemoteException;

    /**
     * Arguments are sent in declared order: account with its presence marker, the two strings,
     * then the boolean as a 1/0 int.
     */
    String getAuthTokenWithOptions(Account account, String str, String str2, boolean z) throws RemoteException;

    boolean hasAccount(String accountType) throws RemoteException;

    boolean checkPermission(String str, String str2) throws RemoteException;

    ParcelFileDescriptor getAvatarFd(Account account) throws RemoteException;

    String getRegion() throws RemoteException;

    String getEncryptedToken(Account account) throws RemoteException;

    // Nullable parcelables are preceded by a presence flag (1 = present, 0 = null).
    public static class ParcelHelper {
        /**
         * Same wire format as writeNullableParcelable; the stub passes flags 1 when writing return
         * values and the proxy passes 0 when writing arguments.
         */
        public static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
            writeNullableParcelable(parcel, parcelable, flags);
        }

        /**
         * Returns Object, so callers cast; a zero presence int yields null, so the cast result can
         * be null as well.
         */
        public static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return readNullableParcelable(parcel, creator);
        }

        /**
         * A present object is written as 1 followed by its own fields, and null as a single 0, so
         * the reader must consume the marker before the body; readNullableParcelable does exactly
         * that.
         */
        public static <T extends Parcelable> void writeNullableParcelable(Parcel parcel, T parcelable, int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }

        public static <T> T readNullableParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            T t = null;
            // Any nonzero marker counts as present; the creator then reads the body from the
            // current position, which is only correct because the marker has already been
            // consumed.
            if (parcel.readInt() != 0) {
                t = creator.createFromParcel(parcel);
            }
            return t;
        }
    }

    /**
     * Service side: a concrete subclass supplies the interface methods, and incoming transactions
     * are unpacked in onTransact and dispatched to them. Instances are also their own binder.
     */
    public static abstract class XiaomiAccountServiceStub extends Binder implements XiaomiAccountService {
        /**
         * Codes start at 1 (FIRST_CALL_TRANSACTION) and must agree with the literal codes the
         * proxy passes to transact and with the cases in onTransact; changing one without the
         * others routes a call to the wrong method and misreads its arguments.
         */
        public static final int TRANSACTION_checkPermission = 11;
        public static final int TRANSACTION_getAccount = 7;
        public static final int TRANSACTION_getAuthTokenWithOptions = 9;
        public static final int TRANSACTION_getAvatarFd = 6;
        public static final int TRANSACTION_getDeviceId = 13;
        public static final int TRANSACTION_getEncryptedToken = 4;
        public static final int TRANSACTION_getIconFd = 8;
        public static final int TRANSACTION_getRegion = 12;
        public static final int TRANSACTION_getSecurityToken = 3;
        public static final int TRANSACTION_getServiceToken = 2;
        public static final int TRANSACTION_getSid = 5;
        public static final int TRANSACTION_getSignature = 14;
        public static final int TRANSACTION_getUidByName = 10;
        public static final int TRANSACTION_getUserId = 1;
        public static final int TRANSACTION_hasAccount = 15;

        /**
         * A null binder gives null. When the binder is a stub created in this process,
         * queryLocalInterface returns the object attached under DESCRIPTOR and calls go to it
         * directly with no parceling. Otherwise a new proxy wrapping the binder is returned on
         * each call.
         */
        public static XiaomiAccountService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(XiaomiAccountService.DESCRIPTOR);
            if (iin == null || !(iin instanceof XiaomiAccountService)) {
                return new XiaomiAccountServiceProxy(obj);
            }
            return (XiaomiAccountService) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Registering under DESCRIPTOR is what lets asInterface in the same process find this
         * object and skip the proxy.
         */
        public XiaomiAccountServiceStub() {
            attachInterface(this, XiaomiAccountService.DESCRIPTOR);
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String _result;
            XiaomiAccount _result2;
            // Codes 1 to 16777215 are the user call range (FIRST_CALL_TRANSACTION to
            // LAST_CALL_TRANSACTION); for these the data must begin with the matching interface
            // token or enforceInterface throws. System codes such as INTERFACE_TRANSACTION skip
            // the check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(XiaomiAccountService.DESCRIPTOR);
            }
            switch (code) {
                // Answers a descriptor query with DESCRIPTOR alone, with no exception marker
                // before it.
                case IBinder.INTERFACE_TRANSACTION /* 1598968902 */:
                    reply.writeString(XiaomiAccountService.DESCRIPTOR);
                    return true;
                default:
                    switch (code) {
                        // Each case reads arguments in the order the proxy wrote them, then writes
                        // the no-exception marker before the result, because the proxy calls
                        // readException before reading the value. Example for code 1: in comes the
                        // token, a presence int and the account body; out goes the marker and one
                        // string.
                        case 1:
                            // The account is null when the caller passed null, since the proxy
                            // then wrote only a 0 marker.
                            Account _arg0 = (Account) ParcelHelper.readParcelable(data, Account.CREATOR);
                            String _result3 = getUserId(_arg0);
                            reply.writeNoException();
                            reply.writeString(_result3);
                            return true;
                        case 2:
                            Account _arg02 = (Account) ParcelHelper.readParcelable(data, Account.CREATOR);

                            _result = getServiceToken(_arg02);
                            reply.writeNoException();
                            reply.writeString(_result);
                            return true;
                        case 3:
                            Account _arg03 = (Account) ParcelHelper.readParcelable(data, Account.CREATOR);
                            String _result4 = getSecurityToken(_arg03);
                            reply.writeNoException();
                            reply.writeString(_result4);
                            return true;
                        case 4:

                            Account _arg04 = (Account) ParcelHelper.readParcelable(data, Account.CREATOR);

                            _result = getEncryptedToken(_arg04);
                            reply.writeNoException();
                            reply.writeString(_result);
                            return true;
                        case 5:

                            Account _arg05 = (Account) ParcelHelper.readParcelable(data, Account.CREATOR);

                            _result = getSid(_arg05);
                            reply.writeNoException();
                            reply.writeString(_result);
                            return true;
                        case 6:

                            Account _arg06 = (Account) ParcelHelper.readParcelable(data, Account.CREATOR);
                            ParcelFileDescriptor _result5 = getAvatarFd(_arg06);
                            reply.writeNoException();
                            // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE; with it,
                            // ParcelFileDescriptor closes the descriptor after writing it, so the
                            // returned object is not usable on this side afterwards. A null result
                            // goes out as a 0 marker.
                            ParcelHelper.writeParcelable(reply, _result5, 1);
                            return true;
                        case 7:
                            // The boolean arrives as an int ahead of the account, matching the
                            // proxy's write order; any nonzero value means true.
                            boolean _arg07 = data.readInt() != 0;
                            Account _arg12 = (Account) ParcelHelper.readParcelable(data, Account.CREATOR);
                            _result2 = getAccount(_arg07, _arg12);
                            reply.writeNoException();
                            ParcelHelper.writeParcelable(reply, _result2, 1);
                            return true;
                        case 8:

                            // _result5 is declared in case 6, but the switch body is one scope, so
                            // case 8 assigns it without a new declaration.
                            _result5 = getIconFd(data.readString());
                            reply.writeNoException();
                            ParcelHelper.writeParcelable(reply, _result5, 1);
                            return true;
                        case 9:

                            Account _arg08 = (Account) ParcelHelper.readParcelable(data, Account.CREATOR);
                            String _arg13 = data.readString();
                            String _arg22 = data.readString();
                            // The fourth argument is read inline after both strings, so it is
                            // taken last, exactly where the proxy wrote it.
                            String _result6 = getAuthTokenWithOptions(_arg08, _arg13, _arg22, data.readInt() != 0);
                            reply.writeNoException();
                            reply.writeString(_result6);
                            return true;
                        case 10:

                            _result = getUidByName(data.readString());
                            reply.writeNoException();
                            reply.writeString(_result);
                            return true;
                        case 11:
                            String _arg09 = data.readString();
                            String _arg14 = data.readString();
                            boolean _result7 = checkPermission(_arg09, _arg14);
                            reply.writeNoException();
                            // Booleans go back as 1 or 0; the proxy treats any nonzero value as
                            // true.
                            reply.writeInt(_result7 ? 1 : 0);
                            return true;
                        case TRANSACTION_getRegion /* 12 */:
                            String _result8 = getRegion();
                            reply.writeNoException();
                            reply.writeString(_result8);
                            return true;
                        case TRANSACTION_getDeviceId /* 13 */:
                            String _result9 = getDeviceId();
                            reply.writeNoException();
                            reply.writeString(_result9);
                            return true;
                        case TRANSACTION_getSignature /* 14 */:

                            _result = getSignature(data.readString());
                            reply.writeNoException();
                            reply.writeString(_result);
                            return true;
                        case TRANSACTION_hasAccount /* 15 */:

                            boolean _result10 = hasAccount(data.readString());
                            reply.writeNoException();
                            reply.writeInt(_result10 ? 1 : 0);
                            return true;
                        default:
                            // Codes with no case here, including any above 15, go to Binder's
                            // default handling.
                            return super.onTransact(code, data, reply, flags);
                    }
            }
        }

        /**
         * Client side used when the service is behind a binder that is not local. Its only state
         * is mRemote. Every method follows the same sequence: obtain two parcels, write the token
         * and arguments, transact, read the exception marker and result, then recycle.
         */
        public static class XiaomiAccountServiceProxy implements XiaomiAccountService {
            /**
             * Binder every transaction is sent to; asBinder returns it, so passing this proxy's
             * binder back to asInterface wraps the same remote object.
             */
            public IBinder mRemote;

            public XiaomiAccountServiceProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Not part of the interface; returns the same token every method writes first.
             */
            public String getInterfaceDescriptor() {
                return XiaomiAccountService.DESCRIPTOR;
            }

            /**
             * Flags 0 makes transact a blocking two-way call, so the reply is filled when it
             * returns. readException rethrows an exception the service wrote in place of the
             * marker, before any string is read. Both parcels are recycled in finally, even when
             * transact or readException throws.
             */
            @Override
            public String getUserId(Account account) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(XiaomiAccountService.DESCRIPTOR);
                    ParcelHelper.writeParcelable(_data, account, 0);
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getServiceToken(Account account) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(XiaomiAccountService.DESCRIPTOR);
                    ParcelHelper.writeParcelable(_data, account, 0);
                    // Code 2 must match case 2 in onTransact, which calls getServiceToken.
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getSecurityToken(Account account) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(XiaomiAccountService.DESCRIPTOR);
                    ParcelHelper.writeParcelable(_data, account, 0);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getEncryptedToken(Account account) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(XiaomiAccountService.DESCRIPTOR);
                    ParcelHelper.writeParcelable(_data, account, 0);
                    // Code 4 must match case 4 in onTransact, which calls getEncryptedToken.
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getSid(Account account) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(XiaomiAccountService.DESCRIPTOR);
                    ParcelHelper.writeParcelable(_data, account, 0);
                    this.mRemote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ParcelFileDescriptor getAvatarFd(Account account) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(XiaomiAccountService.DESCRIPTOR);
                    // Assumes a present result until the marker says otherwise.
                    boolean present = true;
                    ParcelHelper.writeParcelable(_data, account, 0);
                    this.mRemote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    // Reads the presence int inline rather than through ParcelHelper; the format
                    // is the same, and a 0 marker gives a null result.
                    if (_reply.readInt() == 0) {
                        present = false;
                    }
                    if (present) {
                        // The descriptor body follows the marker and is rebuilt by the platform
                        // creator.
                        return ParcelFileDescriptor.CREATOR.createFromParcel(_reply);
                    }
                    return null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public XiaomiAccount getAccount(boolean flag, Account account) throws RemoteException {
                XiaomiAccount _result;

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(XiaomiAccountService.DESCRIPTOR);
                    // The flag is written before the account, matching the read order in case 7.
                    _data.writeInt(flag ? 1 : 0);
                    ParcelHelper.writeParcelable(_data, account, 0);
                    this.mRemote.transact(7, _data, _reply, 0);
                    _reply.readException();
                    // Null when the service returned null, because the stub then wrote only a 0
                    // marker.
                    _result = (XiaomiAccount) ParcelHelper.readParcelable(_reply, XiaomiAccount.CREATOR);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ParcelFileDescriptor getIconFd(String iconType) throws RemoteException {
                ParcelFileDescriptor _result;

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(XiaomiAccountService.DESCRIPTOR);
                    _data.writeString(iconType);
                    this.mRemote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    // Null when the service wrote a 0 marker for a missing icon descriptor.
                    _result = (ParcelFileDescriptor) ParcelHelper.readParcelable(_reply, ParcelFileDescriptor.CREATOR);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getAuthTokenWithOptions(Account account, String str, String str2, boolean z) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(XiaomiAccountService.DESCRIPTOR);
                    ParcelHelper.writeParcelable(_data, account, 0);
                    _data.writeString(str);
                    _data.writeString(str2);
                    // The boolean goes last as a 1/0 int, after both strings, which is where case
                    // 9 reads it.
                    _data.writeInt(z ? 1 : 0);
                    this.mRemote.transact(9, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getUidByName(String userName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(XiaomiAccountService.DESCRIPTOR);
                    // A string is written directly with no presence marker; writeString and
                    // readString carry null themselves.
                    _data.writeString(userName);
                    this.mRemote.transact(10, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean checkPermission(String str, String str2) throws RemoteException {
                boolean _result;

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(XiaomiAccountService.DESCRIPTOR);
                    _data.writeString(str);
                    _data.writeString(str2);
                    this.mRemote.transact(11, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int from the reply counts as true.
                    _result = _reply.readInt() != 0;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getRegion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(XiaomiAccountService.DESCRIPTOR);
                    // No arguments, so the data parcel carries only the interface token.
                    this.mRemote.transact(12, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getDeviceId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(XiaomiAccountService.DESCRIPTOR);
                    this.mRemote.transact(13, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getSignature(String str) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(XiaomiAccountService.DESCRIPTOR);
                    _data.writeString(str);
                    // Code 14 must match the TRANSACTION_getSignature case in onTransact.
                    this.mRemote.transact(14, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean hasAccount(String accountType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(XiaomiAccountService.DESCRIPTOR);
                    _data.writeString(accountType);
                    this.mRemote.transact(15, _data, _reply, 0);
                    _reply.readException();
                    // Same 1/0 boolean encoding as checkPermission.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Answers every call locally with null or false and performs no IPC. asBinder returns null, so
     * there is no binder to hand to asInterface or to another process.
     */
    public class XiaomiAccountServiceDefault implements XiaomiAccountService {
        @Override
        public IBinder asBinder() {
            return null;
        }

        public XiaomiAccountServiceDefault() {
        }

        @Override
        public String getUserId(Account account) throws RemoteException {
            return null;
        }

        @Override
        public String getServiceToken(Account account) throws RemoteException {
            return null;
        }

        @Override
        public String getSecurityToken(Account account) throws RemoteException {
            return null;
        }

        @Override
        public String getEncryptedToken(Account account) throws RemoteException {
            return null;
        }

        @Override
        public String getSid(Account account) throws RemoteException {
            return null;
        }

        @Override
        public ParcelFileDescriptor getAvatarFd(Account account) throws RemoteException {
            return null;
        }

        @Override
        public XiaomiAccount getAccount(boolean flag, Account account) throws RemoteException {
            return null;
        }

        @Override
        public ParcelFileDescriptor getIconFd(String iconType) throws RemoteException {
            return null;
        }

        @Override
        public String getAuthTokenWithOptions(Account account, String str, String str2, boolean z) throws RemoteException {
            return null;
        }

        @Override
        public String getUidByName(String userName) throws RemoteException {
            return null;
        }

        /**
         * Returns false, as hasAccount does; every string and descriptor method here returns null.
         */
        @Override
        public boolean checkPermission(String str, String str2) throws RemoteException {
            return false;
        }

        @Override
        public String getRegion() throws RemoteException {
            return null;
        }

        @Override
        public String getDeviceId() throws RemoteException {
            return null;
        }

        @Override
        public String getSignature(String str) throws RemoteException {
            return null;
        }

        @Override
        public boolean hasAccount(String accountType) throws RemoteException {
            return false;
        }
    }
}
