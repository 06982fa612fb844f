// Stand-in for the binder interface com.xiaomi.accountsdk.account.IFindDeviceRemoveAccountService of
// the maker's account SDK (sign-in; outside code the tree lacks), AIDL-shaped: asks the account app to
// remove the signed-in account.
package com.xiaomi.accountsdk.account;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with the single call removeAccount. asInterface returns the local Stub when the
 * binder is in this process; otherwise it wraps the binder in a Proxy that writes the descriptor,
 * sends the first call transaction and reads an int back as the boolean.
 */
public interface IFindDeviceRemoveAccountService extends IInterface {
    boolean removeAccount() throws RemoteException;

    abstract class Stub extends Binder implements IFindDeviceRemoveAccountService {
        static final String DESCRIPTOR = "com.xiaomi.accountsdk.account.IFindDeviceRemoveAccountService";
        static final int TRANSACTION_removeAccount = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFindDeviceRemoveAccountService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IFindDeviceRemoveAccountService) {
                return (IFindDeviceRemoveAccountService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_removeAccount) {
                data.enforceInterface(DESCRIPTOR);
                boolean r = removeAccount();
                reply.writeNoException();
                reply.writeInt(r ? 1 : 0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IFindDeviceRemoveAccountService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean removeAccount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_removeAccount, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
