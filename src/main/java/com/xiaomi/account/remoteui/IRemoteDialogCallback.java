/*
 * Carries three notifications across Binder to whoever shows a remote dialog: the dialog's
 * controller is ready, the dialog was dismissed, or a named event occurred with a Bundle of
 * arguments. Stub.asInterface hands back either the local Stub or a Proxy. The Proxy writes the
 * descriptor token and then the arguments, and Stub.onTransact checks that token and reads the
 * arguments in the same order before calling the implementation. ParcelableHelper gives both sides
 * the same null-flagged Bundle encoding.
 */
package com.xiaomi.account.remoteui;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IRemoteDialogCallback extends IInterface {
    public static final String DESCRIPTOR = "com.xiaomi.account.remoteui.IRemoteDialogCallback";

    void onControllerReady(IRemoteDialogController iRemoteDialogController) throws RemoteException;

    void onDismiss() throws RemoteException;

    void onEvent(String what, Bundle args) throws RemoteException;

    /**
     * The transaction codes are all that selects a method on the receiving side, so Proxy and
     * onTransact must use the same numbers.
     */
    public static abstract class Stub extends Binder implements IRemoteDialogCallback {
        public static final int TRANSACTION_onControllerReady = 1;
        public static final int TRANSACTION_onDismiss = 2;
        public static final int TRANSACTION_onEvent = 3;

        /**
         * Registering the descriptor lets queryLocalInterface find this object, so callers in the
         * same process skip the Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is an IRemoteDialogCallback is
         * returned as is, and any other binder is wrapped in a new Proxy on every call.
         */
        public static IRemoteDialogCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IRemoteDialogCallback)) {
                return new Proxy(obj);
            }
            return (IRemoteDialogCallback) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 through IBinder.LAST_CALL_TRANSACTION must start with this descriptor's
            // token, and enforceInterface throws before any argument is read if it does not.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(IRemoteDialogCallback.DESCRIPTOR);
            }
            // For IBinder.INTERFACE_TRANSACTION the reply is just the descriptor, with no
            // exception header.
            if (code == 1598968902) {
                reply.writeString(IRemoteDialogCallback.DESCRIPTOR);
                return true;
            } else if (code == 1) {
                // A null binder from the sender reaches onControllerReady as null; any other
                // binder becomes the local controller or a Proxy.
                onControllerReady(IRemoteDialogController.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                onDismiss();
                reply.writeNoException();
                return true;
            } else if (code != 3) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // The name is read first and then the flagged Bundle, which is the order
                // Proxy.onEvent writes them.
                onEvent(data.readString(), (Bundle) ParcelableHelper.readParcelable(data, Bundle.CREATOR));
                reply.writeNoException();
                return true;
            }
        }

        /**
         * Each method blocks until the remote side has run, because transact gets flags 0 rather
         * than a one-way flag.
         */
        public static class Proxy implements IRemoteDialogCallback {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return IRemoteDialogCallback.DESCRIPTOR;
            }

            @Override // com.xiaomi.account.remoteui.IRemoteDialogCallback
            public void onControllerReady(IRemoteDialogController controller) throws RemoteException {
                // The pooled Parcels are recycled in finally even when transact or readException
                // throws, and readException rethrows any exception the remote onTransact reported.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IRemoteDialogCallback.DESCRIPTOR);
                    data.writeStrongInterface(controller);
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.account.remoteui.IRemoteDialogCallback
            public void onDismiss() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IRemoteDialogCallback.DESCRIPTOR);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.account.remoteui.IRemoteDialogCallback
            public void onEvent(String what, Bundle args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IRemoteDialogCallback.DESCRIPTOR);
                    data.writeString(what);
                    // A null args goes out as a lone 0 int, so the receiver gets null.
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
     * This no-op callback returns null from asBinder. Wrapping it in RemoteDialogCallback and
     * parceling it therefore writes a null binder, which the reading side turns back into a null
     * callback.
     */
    public static class EmptyCallback implements IRemoteDialogCallback {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.xiaomi.account.remoteui.IRemoteDialogCallback
        public void onControllerReady(IRemoteDialogController controller) throws RemoteException {
        }

        @Override // com.xiaomi.account.remoteui.IRemoteDialogCallback
        public void onDismiss() throws RemoteException {
        }

        @Override // com.xiaomi.account.remoteui.IRemoteDialogCallback
        public void onEvent(String what, Bundle args) throws RemoteException {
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
            // For example, a parcel holding 0 gives null without touching the creator, and one
            // holding 1 followed by a Bundle gives that Bundle.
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
