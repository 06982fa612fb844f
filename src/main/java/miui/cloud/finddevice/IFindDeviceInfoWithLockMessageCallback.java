/*
 * Defines a binder callback whose single one-way method delivers a FindDeviceInfoWithLockMessage,
 * or null, to a listener that may live in another process. Stub is the receiving base class: it
 * unpacks each incoming transaction and passes the rebuilt object to its own onData.
 * Stub.asInterface gives callers either that local Stub or a Proxy that parcels the argument and
 * sends it. Default is an empty implementation with no binder behind it.
 */
package miui.cloud.finddevice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IFindDeviceInfoWithLockMessageCallback extends IInterface {
    public static final String DESCRIPTOR = "miui.cloud.finddevice.IFindDeviceInfoWithLockMessageCallback";

    public static class _Parcel {
        /**
         * Must be called right after enforceInterface has consumed the token, because it expects
         * the presence marker to be the next int in the parcel.
         */
        private static <T> T readTypedObject(Parcel p, Parcelable.Creator<T> c) {
            if(p.readInt() != 0) {
                return c.createFromParcel(p);
            }
            return null;
        }
        private static <T extends Parcelable> void writeTypedObject(Parcel p, T v, int flags) {
            if(v != null) {
                p.writeInt(1);
                v.writeToParcel(p, flags);
            }else {
                p.writeInt(0);
            }
        }
    }

    public static abstract class Stub extends Binder implements IFindDeviceInfoWithLockMessageCallback {
        /**
         * FIRST_CALL_TRANSACTION plus zero, the only call code this interface handles.
         */
        static final int TRANSACTION_onData = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives a null interface rather than a Proxy, so callers must check the
         * result.
         */
        public static IFindDeviceInfoWithLockMessageCallback asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if(iin != null && iin instanceof IFindDeviceInfoWithLockMessageCallback) {
                return (IFindDeviceInfoWithLockMessageCallback)iin;
            }
            return new IFindDeviceInfoWithLockMessageCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside the user range, such as the descriptor query, skip the token check.
            if(code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch(code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onData: {
                    // The payload sits after the token, so it is read only once enforceInterface
                    // has passed; a token for another descriptor stops the call before onData
                    // runs.
                    this.onData(_Parcel.readTypedObject(data, FindDeviceInfoWithLockMessage.CREATOR));
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IFindDeviceInfoWithLockMessageCallback {
            private IBinder mRemote;
            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onData(FindDeviceInfoWithLockMessage result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, result, 0);
                    // The transaction is one-way and passes no reply parcel, so nothing is read
                    // back and the call does not block on the receiver.
                    mRemote.transact(TRANSACTION_onData, _data, null, FLAG_ONEWAY);
                }finally {
                    // The parcel is returned to the pool in finally, which also runs when transact
                    // throws.
                    _data.recycle();
                }
            }
        }
    }

    public void onData(FindDeviceInfoWithLockMessage result) throws RemoteException;

    public static class Default implements IFindDeviceInfoWithLockMessageCallback {
        /**
         * Ignores every result and, with asBinder returning null, is not backed by any binder.
         */
        @Override
        public void onData(FindDeviceInfoWithLockMessage result) throws RemoteException {
        }
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
