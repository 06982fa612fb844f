/*
 * Carries a one-way binder callback that hands a single FindDeviceInfo, possibly null, to a
 * receiver. A sender wraps a binder with Stub.asInterface and calls onData. When the binder is
 * remote, the Proxy writes the interface token and a presence-flagged object, then sends the
 * transaction without waiting. On the receiving side, Stub.onTransact checks the token, rebuilds
 * the object through FindDeviceInfo.CREATOR and calls the subclass's onData.
 */
package miui.cloud.finddevice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IFindDeviceInfoCallback extends IInterface {
    public static final String DESCRIPTOR = "miui.cloud.finddevice.IFindDeviceInfoCallback";

    public static class _Parcel {
        /**
         * Reads the int marker that writeTypedObject wrote first. A 0 yields null, and any other
         * value means the object's fields follow and the creator rebuilds them.
         */
        private static <T> T readTypedObject(Parcel p, Parcelable.Creator<T> c) {
            if(p.readInt() != 0) {
                return c.createFromParcel(p);
            }
            return null;
        }
        private static <T extends Parcelable> void writeTypedObject(Parcel p, T v, int flags) {
            // The leading 1 or 0 lets null travel, so onData(null) sends just the token and a 0.
            if(v != null) {
                p.writeInt(1);
                v.writeToParcel(p, flags);
            }else {
                p.writeInt(0);
            }
        }
    }

    public static abstract class Stub extends Binder implements IFindDeviceInfoCallback {
        /**
         * This is the code for the only method, and Proxy.onData and onTransact must agree on it.
         */
        static final int TRANSACTION_onData = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFindDeviceInfoCallback asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A Stub living in this process is returned as is, so calls skip parceling entirely;
            // any other binder gets a Proxy.
            if(iin != null && iin instanceof IFindDeviceInfoCallback) {
                return (IFindDeviceInfoCallback)iin;
            }
            return new IFindDeviceInfoCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry the interface token, so system codes like
            // INTERFACE_TRANSACTION are answered without reading one.
            if(code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch(code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onData: {
                    this.onData(_Parcel.readTypedObject(data, FindDeviceInfo.CREATOR));
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IFindDeviceInfoCallback {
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
            public void onData(FindDeviceInfo result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, result, 0);
                    // FLAG_ONEWAY with a null reply makes the call return at once, and exceptions
                    // thrown by the receiver's onData never come back here.
                    mRemote.transact(TRANSACTION_onData, _data, null, FLAG_ONEWAY);
                }finally {
                    _data.recycle();
                }
            }
        }
    }

    public void onData(FindDeviceInfo result) throws RemoteException;

    public static class Default implements IFindDeviceInfoCallback {
        @Override
        public void onData(FindDeviceInfo result) throws RemoteException {
        }
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
