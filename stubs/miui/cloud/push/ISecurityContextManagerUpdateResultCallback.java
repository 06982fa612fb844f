// Stand-in for the binder interface miui.cloud.push.ISecurityContextManagerUpdateResultCallback of
// the OS vendor's cloud framework (the host on a real phone), AIDL-shaped.
package miui.cloud.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISecurityContextManagerUpdateResultCallback extends IInterface {
    void onResult(boolean isSuccessful) throws RemoteException;

    abstract class Stub extends Binder implements ISecurityContextManagerUpdateResultCallback {
        static final String DESCRIPTOR = "miui.cloud.push.ISecurityContextManagerUpdateResultCallback";
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISecurityContextManagerUpdateResultCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISecurityContextManagerUpdateResultCallback) {
                return (ISecurityContextManagerUpdateResultCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onResult) {
                data.enforceInterface(DESCRIPTOR);
                onResult(data.readInt() != 0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISecurityContextManagerUpdateResultCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResult(boolean isSuccessful) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isSuccessful ? 1 : 0);
                    mRemote.transact(TRANSACTION_onResult, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
