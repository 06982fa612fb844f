// Stand-in for the binder interface miui.cloud.push.ISecurityContextManager of the OS vendor's cloud
// framework (the host on a real phone), AIDL-shaped.
package miui.cloud.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISecurityContextManager extends IInterface {
    void update(ISecurityContextManagerUpdateResultCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ISecurityContextManager {
        static final String DESCRIPTOR = "miui.cloud.push.ISecurityContextManager";
        static final int TRANSACTION_update = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISecurityContextManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISecurityContextManager) {
                return (ISecurityContextManager) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_update) {
                data.enforceInterface(DESCRIPTOR);
                update(ISecurityContextManagerUpdateResultCallback.Stub.asInterface(data.readStrongBinder()));
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISecurityContextManager {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void update(ISecurityContextManagerUpdateResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    mRemote.transact(TRANSACTION_update, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
