/*
 * Declares a binder callback that reports one FindDeviceOperationResult, possibly null, through a
 * single one-way onData call. A caller gets a Proxy from Stub.asInterface for a remote binder, or
 * the Stub itself when it lives in the same process. The Proxy writes the descriptor token and the
 * flagged result, then transacts without a reply. The receiving Stub.onTransact verifies the
 * token, rebuilds the result with its CREATOR and calls onData.
 */
package miui.cloud.finddevice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IFindDeviceOperationResultCallback extends IInterface {
    public static final String DESCRIPTOR = "miui.cloud.finddevice.IFindDeviceOperationResultCallback";

    public static class _Parcel {
        private static <T> T readTypedObject(Parcel p, Parcelable.Creator<T> c) {
            if(p.readInt() != 0) {
                return c.createFromParcel(p);
            }
            return null;
        }
        /**
         * A leading 1 is followed by the object's fields written with the given flags, while a
         * leading 0 stands for null with nothing after it.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel p, T v, int flags) {
            if(v != null) {
                p.writeInt(1);
                v.writeToParcel(p, flags);
            }else {
                p.writeInt(0);
            }
        }
    }

    public static abstract class Stub extends Binder implements IFindDeviceOperationResultCallback {
        static final int TRANSACTION_onData = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
         * find it and skip the Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFindDeviceOperationResultCallback asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check guards the cast in case an object of another type was
            // registered under this descriptor.
            if(iin != null && iin instanceof IFindDeviceOperationResultCallback) {
                return (IFindDeviceOperationResultCallback)iin;
            }
            return new IFindDeviceOperationResultCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if(code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch(code) {
                // Answers the standard descriptor query by writing DESCRIPTOR into the reply.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onData: {
                    this.onData(_Parcel.readTypedObject(data, FindDeviceOperationResult.CREATOR));
                    return true;
                }
            }
            // Unrecognised codes go to Binder's default handling instead of being treated as
            // handled here.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IFindDeviceOperationResultCallback {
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
            public void onData(FindDeviceOperationResult result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    // The token has to be written before the result, in the same order that
                    // onTransact reads them back.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, result, 0);
                    mRemote.transact(TRANSACTION_onData, _data, null, FLAG_ONEWAY);
                }finally {
                    _data.recycle();
                }
            }
        }
    }

    public void onData(FindDeviceOperationResult result) throws RemoteException;

    public static class Default implements IFindDeviceOperationResultCallback {
        /**
         * Drops every result, which is useful wherever a non-null callback is needed but no
         * reporting is wanted.
         */
        @Override
        public void onData(FindDeviceOperationResult result) throws RemoteException {
        }
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
