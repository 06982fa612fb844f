/*
 * Defines a Binder interface that carries connection and server-status events across processes,
 * together with both ends of the transport. A caller holds Proxy2, which asInterface returns when
 * the binder is remote; it packs each call's arguments into a Parcel in a fixed order and sends
 * them one-way under a numeric transaction code. ServerConnectionListenerStub.onTransact reads the
 * same fields in the same order and invokes the matching abstract method on its subclass.
 * ParcelHelper writes a presence marker before each nullable Parcelable so that null info objects
 * survive the trip, and EmptyServerConnectionListener ignores every callback.
 */
package com.xiaomi.continuity.weltara;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IServerConnectionListener extends IInterface {
    /**
     * Both ends check this name: Proxy2 writes it as the interface token and onTransact enforces
     * it, so it cannot change on one end only.
     */
    public static final String DESCRIPTOR = "com.xiaomi.continuity.weltara.IServerConnectionListener";

    public void onConnected(String pkgName, String deviceId, ConnectionInfo info) throws RemoteException;

    public void onConnectionChanged(String pkgName, String deviceId, ConnectionInfo info) throws RemoteException;

    public void onDisconnected(String pkgName, String deviceId, DisconnectionInfo info) throws RemoteException;

    public void onServerStatusChanged(String serverName, int serverStatus, int reason) throws RemoteException;

    public void onUserConnected(String pkgName, String serverIP, String deviceId, int result, ConnectionUserInfo connectUserInfo) throws RemoteException;

    public static class ParcelHelper {
        /**
         * Reads the presence marker first; any nonzero int means the creator reads an object next,
         * while zero yields null without consuming more data.
         */
        public static <T> T readNullableFromParcel(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Writes 1 followed by the object, or only 0 for null, matching readNullableFromParcel;
         * the flags value i is passed to writeToParcel unchanged.
         */
        public static <T extends Parcelable> void writeNullableToParcel(Parcel parcel, T t, int i) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, i);
                return;
            }
            parcel.writeInt(0);
        }

        /**
         * Takes a raw creator and returns Object, so the callers in onTransact cast the result to
         * DisconnectionInfo, ConnectionInfo or ConnectionUserInfo themselves.
         */
        public static Object readNullableParcelable(Parcel param, Parcelable.Creator creator) {
            return readNullableFromParcel(param, creator);
        }

        public static void writeNullableParcelable(Parcel param, Parcelable b, int a) {
            writeNullableToParcel(param, b, a);
        }
    }

    /**
     * Receiving end: a subclass implements the five callbacks, and onTransact turns incoming
     * parcels into calls on them.
     */
    public static abstract class ServerConnectionListenerStub extends Binder implements IServerConnectionListener {
        /**
         * These codes are the wire contract with Proxy2, which passes the same literals 1 to 5 to
         * transact; onUserConnected is 3 and onDisconnected is 4, so the numbers do not follow
         * declaration order.
         */
        public static final int TRANSACTION_onConnected = 1;
        public static final int TRANSACTION_onConnectionChanged = 2;
        public static final int TRANSACTION_onDisconnected = 4;
        public static final int TRANSACTION_onServerStatusChanged = 5;
        public static final int TRANSACTION_onUserConnected = 3;

        public ServerConnectionListenerStub() {
            // Registering this object under DESCRIPTOR lets asInterface, in the same process, find
            // it through queryLocalInterface and skip parceling.
            attachInterface(this, ServerConnectionListenerStub.DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and
         * otherwise a Proxy2 that marshals calls over the binder.
         */
        public static IServerConnectionListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(ServerConnectionListenerStub.DESCRIPTOR);
            // An object registered under the descriptor that does not implement this interface is
            // also wrapped in a proxy rather than cast.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IServerConnectionListener)) {
                return new ServerConnectionListenerStub.Proxy2(iBinder);
            }
            return (IServerConnectionListener) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes from 1 to 16777215 must carry the interface token; any other code skips
            // the check, so the descriptor query below works without one.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(ServerConnectionListenerStub.DESCRIPTOR);
            }
            // For this code the stub writes its descriptor into reply and reports the call
            // handled, without reading data.
            if (code == 1598968902) {
                reply.writeString(ServerConnectionListenerStub.DESCRIPTOR);
                return true;
            }
            // Dispatch by code: 1 onConnected, 2 onConnectionChanged, 3 onUserConnected, 4
            // onDisconnected, 5 onServerStatusChanged; any other code falls through to Binder's
            // default handling.
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 4) {
                            if (code != 5) {
                                return super.onTransact(code, data, reply, flags);
                            }
                            // Reads the name, status and reason in exactly the order
                            // Proxy2.onServerStatusChanged writes them; reordering either side
                            // would silently swap the two ints.
                            onServerStatusChanged(data.readString(), data.readInt(), data.readInt());
                            return true;
                        }
                        // The info argument arrives as null when the sender passed none, since the
                        // helper returns null on a zero marker.
                        onDisconnected(data.readString(), data.readString(), (DisconnectionInfo) ParcelHelper.readNullableParcelable(data, DisconnectionInfo.CREATOR));
                        return true;
                    }
                    // Three strings, then the int result, then the optional user info, mirroring
                    // the writes in Proxy2.onUserConnected.
                    onUserConnected(data.readString(), data.readString(), data.readString(), data.readInt(), (ConnectionUserInfo) ParcelHelper.readNullableParcelable(data, ConnectionUserInfo.CREATOR));
                    return true;
                }
                onConnectionChanged(data.readString(), data.readString(), (ConnectionInfo) ParcelHelper.readNullableParcelable(data, ConnectionInfo.CREATOR));
                return true;
            }
            onConnected(data.readString(), data.readString(), (ConnectionInfo) ParcelHelper.readNullableParcelable(data, ConnectionInfo.CREATOR));
            return true;
        }

        /**
         * Sending end: each method marshals its arguments and transacts on remote, and nothing is
         * read back.
         */
        public static class Proxy2 implements IServerConnectionListener {
            /**
             * Every call goes through this binder; asBinder returns it unchanged.
             */
            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            /**
             * Sends the three arguments in order under code 5, matching the reads in onTransact.
             */
            @Override // com.xiaomi.continuity.weltara.IServerConnectionListener
            public void onServerStatusChanged(String serverIfName, int serverStatus, int reason) throws RemoteException {
                // Each call obtains its own Parcel, and the finally block recycles it even when
                // transact throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.continuity.weltara.IServerConnectionListener");
                    data.writeString(serverIfName);
                    data.writeInt(serverStatus);
                    data.writeInt(reason);
                    // Flag 1 makes the call one-way, so reply is null and this method returns
                    // without waiting for the receiver to run the callback.
                    this.remote.transact(5, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.xiaomi.continuity.weltara.IServerConnectionListener
            public void onUserConnected(String pkgName, String serverIfName, String deviceId, int result, ConnectionUserInfo connectUserInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.continuity.weltara.IServerConnectionListener");
                    data.writeString(pkgName);
                    data.writeString(serverIfName);
                    data.writeString(deviceId);
                    data.writeInt(result);
                    // Flags 0 are passed to the info's writeToParcel; a null info is sent as a
                    // single 0 marker.
                    ParcelHelper.writeNullableParcelable(data, connectUserInfo, 0);
                    this.remote.transact(3, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Gives the same descriptor string that this proxy writes as its interface token.
             */
            public String getInterfaceDescriptor() {
                return ServerConnectionListenerStub.DESCRIPTOR;
            }

            @Override // com.xiaomi.continuity.weltara.IServerConnectionListener
            public void onConnected(String pkgName, String deviceId, ConnectionInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.continuity.weltara.IServerConnectionListener");
                    data.writeString(pkgName);
                    data.writeString(deviceId);
                    ParcelHelper.writeNullableParcelable(data, info, 0);
                    // Code 1 is what onTransact dispatches to onConnected; the field order here
                    // must match its reads.
                    this.remote.transact(1, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.weltara.IServerConnectionListener
            public void onConnectionChanged(String pkgName, String deviceId, ConnectionInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.continuity.weltara.IServerConnectionListener");
                    data.writeString(pkgName);
                    data.writeString(deviceId);
                    ParcelHelper.writeNullableParcelable(data, info, 0);
                    this.remote.transact(2, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.weltara.IServerConnectionListener
            public void onDisconnected(String pkgName, String deviceId, DisconnectionInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.continuity.weltara.IServerConnectionListener");
                    data.writeString(pkgName);
                    data.writeString(deviceId);
                    ParcelHelper.writeNullableParcelable(data, info, 0);
                    this.remote.transact(4, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation: every callback ignores its arguments, and asBinder returns null, so it
     * has no binder to hand out.
     */
    public static class EmptyServerConnectionListener implements IServerConnectionListener {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.xiaomi.continuity.weltara.IServerConnectionListener
        public void onConnected(String pkgName, String deviceId, ConnectionInfo info) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.weltara.IServerConnectionListener
        public void onConnectionChanged(String pkgName, String deviceId, ConnectionInfo info) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.weltara.IServerConnectionListener
        public void onDisconnected(String pkgName, String deviceId, DisconnectionInfo info) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.weltara.IServerConnectionListener
        public void onServerStatusChanged(String serverIfName, int serverStatus, int reason) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.weltara.IServerConnectionListener
        public void onUserConnected(String pkgName, String serverIfName, String deviceId, int result, ConnectionUserInfo connectUserInfo) throws RemoteException {
        }
    }
}
