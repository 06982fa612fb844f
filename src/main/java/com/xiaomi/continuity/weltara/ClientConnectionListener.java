/*
 * Defines a Binder callback interface that delivers connection events (connect, update, disconnect
 * and user connect) across processes. Each event carries a package name, a caller id and a
 * nullable parcelable payload. Callers get an implementation from Stub.asInterface: the local Stub
 * itself when it is in the same process, otherwise a Proxy2 that marshals each call into a Parcel
 * and sends it one-way. On the receiving side Stub.onTransact checks the interface token, reads
 * the arguments in the order the proxy wrote them and calls the abstract methods. ParcelUtils
 * supplies the null-marker encoding both sides share.
 */
package com.xiaomi.continuity.weltara;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ClientConnectionListener extends IInterface {
    /**
     * Every proxy call writes this token first and onTransact checks it, so both ends must use the
     * same string or enforceInterface rejects the call.
     */
    String DESCRIPTOR = "com.xiaomi.continuity.weltara.IClientConnectionListener";

    /**
     * Nullable parcelable codec shared by Proxy2 and onTransact: an int marker, 1 for present and
     * 0 for null, comes before the object's own fields.
     */
    public static class ParcelUtils {
        public static Object readParcelable(Parcel in, Parcelable.Creator creator) {
            return readNullableParcelable(in, creator);
        }

        public static void writeParcelable(Parcel out, Parcelable parcelable, int flags) {
            writeNullableParcelable(out, parcelable, flags);
        }

        /**
         * Reads the marker first; on 0 it returns null and reads nothing more, so the next read
         * lines up with whatever the writer put after the null.
         */
        public static <T> T readNullableParcelable(Parcel in, Parcelable.Creator<T> creator) {
            return in.readInt() != 0 ? creator.createFromParcel(in) : null;
        }

        /**
         * For example, a null info writes just the int 0, while a present one writes 1 followed by
         * its writeToParcel output; readNullableParcelable undoes exactly this layout.
         */
        public static <T extends Parcelable> void writeNullableParcelable(Parcel out, T parcelable, int flags) {
            if (parcelable != null) {
                out.writeInt(1);
                parcelable.writeToParcel(out, flags);
                return;
            }
            out.writeInt(0);
        }
    }

    void onConnected(String packageName, String callerId, ConnectionInfo info) throws RemoteException;

    void onConnectionUpdated(String packageName, String callerId, ConnectionInfo info) throws RemoteException;

    void onDisconnected(String packageName, String callerId, DisconnectionInfo info) throws RemoteException;

    void onUserConnected(String packageName, String callerId, String userId, int status, ConnectionUserInfo info) throws RemoteException;

    /**
     * Server-side base class: subclasses implement the four callbacks, and this class turns
     * incoming transactions into calls to them.
     */
    public static abstract class Stub extends Binder implements ClientConnectionListener {
        /**
         * These codes must match the literals used in Proxy2 and in the onTransact cases;
         * onUserConnected uses 3 and onDisconnected uses 4, so the codes do not follow declaration
         * order.
         */
        public static final int TRANSACTION_onConnected = 1;
        public static final int TRANSACTION_onConnectionUpdated = 2;
        public static final int TRANSACTION_onDisconnected = 4;
        public static final int TRANSACTION_onUserConnected = 3;

        public static class Proxy2 implements ClientConnectionListener {
            public IBinder remote;

            public Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            @Override //com.xiaomi.continuity.weltara.ClientConnectionListener
            public void onUserConnected(String packageName, String callerId, String userId, int status, ConnectionUserInfo info) throws RemoteException {
                // The write order here (three strings, the int status, then the marked parcelable)
                // is the order case 3 of onTransact reads back; changing only one side corrupts
                // every later field.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ClientConnectionListener.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(callerId);
                    _data.writeString(userId);
                    _data.writeInt(status);
                    ParcelUtils.writeParcelable(_data, info, 0);
                    // Flag 1 makes the call one-way, so no reply parcel is passed and the method
                    // returns without waiting for the receiver to run; _data is recycled in
                    // finally even when transact throws.
                    this.remote.transact(3, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public String getDescriptor() {
                return ClientConnectionListener.DESCRIPTOR;
            }

            @Override
            public void onConnected(String packageName, String callerId, ConnectionInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ClientConnectionListener.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(callerId);
                    ParcelUtils.writeParcelable(_data, info, 0);
                    // Same one-way send with code 1; case 1 in onTransact expects two strings and
                    // then the marked ConnectionInfo.
                    this.remote.transact(1, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onConnectionUpdated(String packageName, String callerId, ConnectionInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ClientConnectionListener.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(callerId);
                    ParcelUtils.writeParcelable(_data, info, 0);
                    // Code 2 uses the same layout as onConnected, so only the code tells the
                    // receiver which callback to run.
                    this.remote.transact(2, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onDisconnected(String packageName, String callerId, DisconnectionInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ClientConnectionListener.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(callerId);
                    ParcelUtils.writeParcelable(_data, info, 0);
                    // Code 4, not 3, selects onDisconnected on the receiving side, where the
                    // payload is read back with the DisconnectionInfo creator.
                    this.remote.transact(4, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, which is
            // how asInterface recognises a caller in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object when the binder lives in this
         * process and implements the interface; otherwise it returns a new Proxy2 wrapping the
         * binder.
         */
        public static ClientConnectionListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ClientConnectionListener)) {
                return new Proxy2(binder);
            }
            return (ClientConnectionListener) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            ConnectionUserInfo _arg4;
            DisconnectionInfo _arg2;
            ConnectionInfo _arg22;
            String _arg0;
            String _arg1;
            int _arg3;
            // Only codes 1 through 16777215 have their interface token checked; the descriptor
            // query and any other code outside that range skip the check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case 1:
                    // Each case reads fields in the proxy's write order; because the proxy sends
                    // one-way, nothing is written to reply, and returning true marks the code as
                    // handled.
                    _arg0 = data.readString();
                    _arg1 = data.readString();
                    _arg22 = (ConnectionInfo) ParcelUtils.readParcelable(data, ConnectionInfo.CREATOR);
                    onConnected(_arg0, _arg1, _arg22);
                    return true;
                case 2:
                    _arg0 = data.readString();
                    _arg1 = data.readString();
                    _arg22 = (ConnectionInfo) ParcelUtils.readParcelable(data, ConnectionInfo.CREATOR);
                    onConnectionUpdated(_arg0, _arg1, _arg22);
                    return true;
                case 3:
                    _arg0 = data.readString();
                    _arg1 = data.readString();
                    String _arg2_string = data.readString();
                    _arg3 = data.readInt();
                    _arg4 = (ConnectionUserInfo) ParcelUtils.readParcelable(data, ConnectionUserInfo.CREATOR);
                    onUserConnected(_arg0, _arg1, _arg2_string, _arg3, _arg4);
                    return true;
                case 4:
                    _arg0 = data.readString();
                    _arg1 = data.readString();
                    _arg2 = (DisconnectionInfo) ParcelUtils.readParcelable(data, DisconnectionInfo.CREATOR);
                    onDisconnected(_arg0, _arg1, _arg2);
                    return true;
                // Descriptor query: answers with DESCRIPTOR in reply instead of dispatching a
                // callback.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Any other code falls through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * No-op implementation whose callbacks ignore their arguments; asBinder returns null, so there
     * is no Binder behind it.
     */
    public static class DefaultClientConnectionListener implements ClientConnectionListener {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.xiaomi.continuity.weltara.ClientConnectionListener
        public void onUserConnected(String packageName, String callerId, String userId, int status, ConnectionUserInfo info) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.weltara.ClientConnectionListener
        public void onConnected(String packageName, String callerId, ConnectionInfo info) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.weltara.ClientConnectionListener
        public void onConnectionUpdated(String packageName, String callerId, ConnectionInfo info) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.weltara.ClientConnectionListener
        public void onDisconnected(String packageName, String callerId, DisconnectionInfo info) throws RemoteException {
        }
    }
}
