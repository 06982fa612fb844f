/*
 * Lets the other side of a remote dialog drive it over Binder: it can dismiss the dialog, read its
 * current values as a Bundle, or replace them. Stub.asInterface returns the local Stub in the same
 * process, or else a Proxy that packs each call into a Parcel and blocks on transact.
 * Stub.onTransact checks the descriptor token, unpacks the arguments in the order the Proxy wrote
 * them and calls the implementation. A controller can reach the callback side through
 * IRemoteDialogCallback.onControllerReady, and ParcelableHelper supplies the null-flagged Bundle
 * encoding.
 */
package com.xiaomi.account.remoteui;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IRemoteDialogController extends IInterface {
    public static final String DESCRIPTOR = "com.xiaomi.account.remoteui.IRemoteDialogController";

    void dismiss() throws RemoteException;

    Bundle getValues() throws RemoteException;

    void setValues(Bundle bundle) throws RemoteException;

    /**
     * Subclasses implement the three methods, and each TRANSACTION constant must equal the code
     * the Proxy sends for that method.
     */
    public static abstract class Stub extends Binder implements IRemoteDialogController {
        public static final int TRANSACTION_dismiss = 1;
        public static final int TRANSACTION_getValues = 2;
        public static final int TRANSACTION_setValues = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the object itself when the binder is a local
         * IRemoteDialogController; any other binder gets a fresh Proxy.
         */
        public static IRemoteDialogController asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IRemoteDialogController)) {
                return new Proxy(obj);
            }
            return (IRemoteDialogController) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only call codes from 1 to IBinder.LAST_CALL_TRANSACTION carry a token, and a
            // mismatched token makes enforceInterface throw before dispatch.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(IRemoteDialogController.DESCRIPTOR);
            }
            if (code == 1598968902) {
                reply.writeString(IRemoteDialogController.DESCRIPTOR);
                return true;
            } else if (code == 1) {
                dismiss();
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                Bundle _result = getValues();
                // The reply holds the exception header first and the result after it, so
                // writeNoException must come first; flag 1 is
                // Parcelable.PARCELABLE_WRITE_RETURN_VALUE. A null result is written as a lone 0
                // int and read back as null by Proxy.getValues.
                reply.writeNoException();
                ParcelableHelper.writeParcelable(reply, _result, 1);
                return true;
            } else if (code != 3) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // A null Bundle sent by Proxy.setValues arrives here as null, not as an empty
                // Bundle.
                setValues((Bundle) ParcelableHelper.readParcelable(data, Bundle.CREATOR));
                reply.writeNoException();
                return true;
            }
        }

        /**
         * Calls are synchronous because transact gets flags 0, so the caller waits for the remote
         * method to finish.
         */
        public static class Proxy implements IRemoteDialogController {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return IRemoteDialogController.DESCRIPTOR;
            }

            @Override // com.xiaomi.account.remoteui.IRemoteDialogController
            public void dismiss() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IRemoteDialogController.DESCRIPTOR);
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.account.remoteui.IRemoteDialogController
            public Bundle getValues() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IRemoteDialogController.DESCRIPTOR);
                    // readException first rethrows any exception the remote side wrote. The return
                    // expression then reads the Bundle before finally recycles the reply Parcel.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    return (Bundle) ParcelableHelper.readParcelable(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.account.remoteui.IRemoteDialogController
            public void setValues(Bundle args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IRemoteDialogController.DESCRIPTOR);
                    ParcelableHelper.writeParcelable(data, args, 0);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Does nothing, and both getValues and asBinder return null. Parceling it inside
     * RemoteDialogController therefore yields a null binder, which reads back as a null
     * controller.
     */
    public static class EmptyController implements IRemoteDialogController {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.xiaomi.account.remoteui.IRemoteDialogController
        public void dismiss() throws RemoteException {
        }

        @Override // com.xiaomi.account.remoteui.IRemoteDialogController
        public Bundle getValues() throws RemoteException {
            return null;
        }

        @Override // com.xiaomi.account.remoteui.IRemoteDialogController
        public void setValues(Bundle args) throws RemoteException {
        }
    }

    // Null-aware parcelable read/write: a leading int flags whether a value follows.
    class ParcelableHelper {
        public static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return readTypedObject(parcel, creator);
        }

        public static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
            writeTypedObject(parcel, parcelable, flags);
        }

        public static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            // Reads the flag int: 0 returns null without calling the creator, and any other value
            // builds the object from the bytes that follow.
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        public static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }
}
