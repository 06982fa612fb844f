/*
 * Defines a Binder callback contract for service online, offline and changed events and for
 * trusted-device changes, together with its marshalling. A caller holding a remote IBinder wraps
 * it with ServiceListenerStub.asInterface. The resulting proxy writes the interface token and the
 * arguments into a Parcel and sends a one-way transaction. On the receiving side the stub's
 * onTransact checks the token, reads the arguments in the same order and dispatches to the
 * abstract callback methods. ParcelUtils supplies the nullable-Parcelable encoding that both sides
 * share, so the write order and the read order must stay identical.
 */
package com.xiaomi.continuity.networking;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface NetworkingCallback extends IInterface {
    /**
     * Interface token that the proxy writes and the stub checks; both ends must use the same
     * string. The stub also returns it for INTERFACE_TRANSACTION.
     */
    String DESCRIPTOR = "com.xiaomi.continuity.networking.IServiceListener";

    /**
     * Encodes an optional Parcelable as an int presence marker. A non-zero marker is followed by
     * the object's own fields.
     */
    class ParcelUtils {
        /**
         * Untyped variant used by the stub, whose casts restore the concrete type.
         */
        public static Object readParcelableValue(Parcel parcel, Parcelable.Creator creator) {
            return readParcelable(parcel, creator);
        }

        public static void writeParcelableValue(Parcel parcel, Parcelable value, int flag) {
            writeParcelable(parcel, value, flag);
        }

        /**
         * Reads the marker first. A value of 0 yields null and consumes nothing more; any other
         * value hands the rest of the data to creator. A reader that gets out of step with the
         * writer misreads every later field.
         */
        public static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }

            return null;
        }

        /**
         * Writes 1 followed by the object's fields, or only 0 for null, matching readParcelable.
         * The flag is passed through to writeToParcel unchanged.
         */
        public static <T extends Parcelable> void writeParcelable(Parcel parcel, T value, int flag) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flag);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    /**
     * Receiving side: subclasses implement the four callbacks, and this class turns incoming
     * transactions into calls to them.
     */
    abstract class ServiceListenerStub extends Binder implements NetworkingCallback {
        /**
         * The codes are consecutive from FIRST_CALL_TRANSACTION, and the proxy and the stub both
         * depend on these values. Renumbering them breaks compatibility with any peer that uses
         * the current numbers.
         */
        public static final int TRANSACTION_onServiceOnline = IBinder.FIRST_CALL_TRANSACTION;

        public static final int TRANSACTION_onServiceOffline = IBinder.FIRST_CALL_TRANSACTION + 1;

        public static final int TRANSACTION_onDeviceChanged = IBinder.FIRST_CALL_TRANSACTION + 2;

        public static final int TRANSACTION_onServiceChanged = IBinder.FIRST_CALL_TRANSACTION + 3;

        /**
         * Registers this object as the local implementation for DESCRIPTOR, which lets asInterface
         * return it directly when the binder is local.
         */
        public ServiceListenerStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Returns the local object when queryLocalInterface finds
         * a NetworkingCallback, and otherwise a new proxy that sends transactions to obj.
         */
        public static NetworkingCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin != null && (iin instanceof NetworkingCallback)) ? ((NetworkingCallback) iin)
                    : new ServiceListenerProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Only application-range codes carry the interface token, so the token is enforced just
         * for that range and data with a mismatched token is rejected. INTERFACE_TRANSACTION lies
         * outside that range, so no token is read before it is answered.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            // Each case reads its arguments in exactly the order the proxy wrote them. Nothing is
            // written to reply because every proxy call is one-way.
            switch (code) {
                case TRANSACTION_onServiceOnline: {
                    onServiceOnline(
                            (BusinessServiceInfo) ParcelUtils.readParcelableValue(data, BusinessServiceInfo.CREATOR),
                            (TrustedDeviceInfo) ParcelUtils.readParcelableValue(data, TrustedDeviceInfo.CREATOR));
                    break;
                }
                // introState is read after both Parcelables, mirroring the proxy's write order.
                case TRANSACTION_onServiceOffline: {
                    onServiceOffline(
                            (BusinessServiceInfo) ParcelUtils.readParcelableValue(data, BusinessServiceInfo.CREATOR),
                            (TrustedDeviceInfo) ParcelUtils.readParcelableValue(data, TrustedDeviceInfo.CREATOR),
                            data.readInt());
                    break;
                }
                case TRANSACTION_onDeviceChanged: {
                    onDeviceChanged(
                            (TrustedDeviceInfo) ParcelUtils.readParcelableValue(data, TrustedDeviceInfo.CREATOR));
                    break;
                }
                case TRANSACTION_onServiceChanged: {
                    onServiceChanged(
                            (BusinessServiceInfo) ParcelUtils.readParcelableValue(data, BusinessServiceInfo.CREATOR),
                            (TrustedDeviceInfo) ParcelUtils.readParcelableValue(data, TrustedDeviceInfo.CREATOR));
                    break;
                }
                // Unknown codes fall through to Binder's default handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }

            // Returning true tells the binder layer that the call was handled.
            return true;
        }

        /**
         * Sending side: wraps a remote binder and turns each callback call into a transaction.
         */
        public static class ServiceListenerProxy implements NetworkingCallback {
            /**
             * Binder that transactions go to; asBinder exposes it.
             */
            public IBinder remote;

            public ServiceListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Sends service and then trustedDevice; either may be null because of the presence
             * marker.
             */
            @Override
            public void onServiceOnline(BusinessServiceInfo service, TrustedDeviceInfo trustedDevice)
                    throws RemoteException {
                // Each call obtains its own Parcel and recycles it in finally, so the Parcel is
                // released even if transact throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    ParcelUtils.writeParcelableValue(data, service, 0);
                    ParcelUtils.writeParcelableValue(data, trustedDevice, 0);
                    // FLAG_ONEWAY makes transact return without waiting for the receiver. For that
                    // reason reply is null and no result comes back.
                    remote.transact(ServiceListenerStub.TRANSACTION_onServiceOnline, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onServiceOffline(BusinessServiceInfo service, TrustedDeviceInfo trustedDevice, int introState)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    ParcelUtils.writeParcelableValue(data, service, 0);
                    ParcelUtils.writeParcelableValue(data, trustedDevice, 0);
                    // Written last, after both Parcelables, to match the stub's read order.
                    data.writeInt(introState);
                    remote.transact(ServiceListenerStub.TRANSACTION_onServiceOffline, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onDeviceChanged(TrustedDeviceInfo trustedDevice) throws RemoteException {
                // Only the device is sent for this transaction, so the stub reads a single
                // Parcelable.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    ParcelUtils.writeParcelableValue(data, trustedDevice, 0);
                    remote.transact(ServiceListenerStub.TRANSACTION_onDeviceChanged, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onServiceChanged(BusinessServiceInfo service, TrustedDeviceInfo trustedDevice)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    ParcelUtils.writeParcelableValue(data, service, 0);
                    ParcelUtils.writeParcelableValue(data, trustedDevice, 0);
                    remote.transact(ServiceListenerStub.TRANSACTION_onServiceChanged, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    /**
     * Local implementation whose callbacks do nothing; subclasses override only the events they
     * need.
     */
    class ServiceListenerAdapter implements NetworkingCallback {
        @Override
        public void onServiceOnline(BusinessServiceInfo service, TrustedDeviceInfo trustedDevice)
                throws RemoteException {

        }

        @Override
        public void onServiceOffline(BusinessServiceInfo service, TrustedDeviceInfo trustedDevice, int introState)
                throws RemoteException {

        }

        @Override
        public void onDeviceChanged(TrustedDeviceInfo trustedDevice) throws RemoteException {

        }

        @Override
        public void onServiceChanged(BusinessServiceInfo service, TrustedDeviceInfo trustedDevice)
                throws RemoteException {

        }

        /**
         * Returns null because this adapter has no binder of its own to hand out.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * 业务服务上线回调
     *
     * @param service       业务服务
     * @param trustedDevice service所属设备
     * @throws RemoteException 异常
     */
    void onServiceOnline(BusinessServiceInfo service, TrustedDeviceInfo trustedDevice) throws RemoteException;

    /**
     * 业务服务下线回调
     *
     * @param service       业务服务
     * @param trustedDevice service所属设备
     * @param introState    状态值
     * @throws RemoteException 异常
     */
    void onServiceOffline(BusinessServiceInfo service, TrustedDeviceInfo trustedDevice, int introState)
            throws RemoteException;

    /**
     * 已信任设备信息变化回调
     *
     * @param trustedDevice 已信任设备
     * @throws RemoteException 异常
     */
    void onDeviceChanged(TrustedDeviceInfo trustedDevice) throws RemoteException;

    /**
     * 业务服务变化回调
     *
     * @param service       业务服务
     * @param trustedDevice service所属设备
     * @throws RemoteException 异常
     */
    void onServiceChanged(BusinessServiceInfo service, TrustedDeviceInfo trustedDevice) throws RemoteException;
}
