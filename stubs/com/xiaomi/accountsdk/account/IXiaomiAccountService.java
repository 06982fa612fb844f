// Stand-in for the binder interface com.xiaomi.accountsdk.account.IXiaomiAccountService of the maker's
// account SDK (sign-in; outside code the tree lacks), AIDL-shaped, with the call the code makes.
package com.xiaomi.accountsdk.account;

import android.accounts.Account;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with one call. The Proxy writes a 1 flag and the parceled Account, or a 0 flag
 * for null, and onTransact reads the flag the same way before writing back the result of
 * getEncryptedUserId as a string.
 */
public interface IXiaomiAccountService extends IInterface {
    String getEncryptedUserId(Account account) throws RemoteException;

    abstract class Stub extends Binder implements IXiaomiAccountService {
        static final String DESCRIPTOR = "com.xiaomi.accountsdk.account.IXiaomiAccountService";
        static final int TRANSACTION_getEncryptedUserId = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IXiaomiAccountService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IXiaomiAccountService) {
                return (IXiaomiAccountService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getEncryptedUserId) {
                data.enforceInterface(DESCRIPTOR);
                Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                String r = getEncryptedUserId(account);
                reply.writeNoException();
                reply.writeString(r);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IXiaomiAccountService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getEncryptedUserId(Account account) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        data.writeInt(1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_getEncryptedUserId, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
