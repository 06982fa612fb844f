/*
 * Defines the discovery callbacks as a binder interface, plus the Stub that turns each incoming
 * transaction code back into one method call. Codes 1 to 9 map one-to-one onto the nine methods.
 * Each case reads its arguments from the parcel in a fixed order, and the V1 and V2 variants
 * differ only in the device-info type they unpack. A subclass of Stub implements the methods, and
 * its binder is what the service calls.
 */
package com.xiaomi.continuity.weltara;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which the service reports discovery results. All calls are one-way
 * except isFeatureSupported, which writes its answer to the reply.
 */
public interface IDiscoveryListener extends IInterface {
    /**
     * Callers write this string as the interface token and enforceInterface checks it, so both
     * sides must use exactly this string.
     */
    String DESCRIPTOR = "com.xiaomi.continuity.weltara.IDiscoveryListener";

    boolean isFeatureSupported(String feature) throws RemoteException;

    void onDeviceFound(String serviceId, DeviceInfo deviceInfo) throws RemoteException;

    void onDeviceLost(String serviceId, DeviceInfo deviceInfo) throws RemoteException;

    void onDeviceInfoChanged(String serviceId, int changeMask, DeviceInfo deviceInfo) throws RemoteException;

    void onDeviceFoundV2(String serviceId, DeviceInfoV2 deviceInfo) throws RemoteException;

    void onDeviceLostV2(String serviceId, DeviceInfoV2 deviceInfo) throws RemoteException;

    void onDeviceInfoChangedV2(String serviceId, int changeMask, DeviceInfoV2 deviceInfo) throws RemoteException;

    void onDevicePositionChanged(String serviceId, String deviceId, DevicePositionInfo devicePositionInfo) throws RemoteException;

    void onReceiveData(String serviceId, String deviceId, DiscoveryData discoveryData) throws RemoteException;

    /**
     * Receiving side: subclass it and hand the binder to the service; incoming transactions are
     * unpacked in onTransact, reading arguments in the order they were written.
     */
    abstract class Stub extends Binder implements IDiscoveryListener {
        /**
         * These numbers are the wire contract with the sender; renumbering or reordering them
         * makes an incoming call land on the wrong method.
         */
        public static final int TRANSACTION_isFeatureSupported = 1;
        public static final int TRANSACTION_onDeviceFound = 2;
        public static final int TRANSACTION_onDeviceLost = 3;
        public static final int TRANSACTION_onDeviceInfoChanged = 4;
        public static final int TRANSACTION_onDeviceFoundV2 = 5;
        public static final int TRANSACTION_onDeviceLostV2 = 6;
        public static final int TRANSACTION_onDeviceInfoChangedV2 = 7;
        public static final int TRANSACTION_onDevicePositionChanged = 8;
        public static final int TRANSACTION_onReceiveData = 9;

        /**
         * attachInterface registers this object under DESCRIPTOR, so a same-process
         * queryLocalInterface lookup returns it directly instead of going through a parcel.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 through 16777215 are method calls and must carry the interface token;
            // enforceInterface throws when the token differs. Codes above that range, such as the
            // descriptor query below, skip the check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_isFeatureSupported:
                    // This is the only case that writes a reply: writeNoException first, then the
                    // answer as an int (1 for true, 0 for false), which the caller reads back in
                    // that order.
                    boolean supported = isFeatureSupported(data.readString());
                    reply.writeNoException();
                    reply.writeInt(supported ? 1 : 0);
                    return true;
                case TRANSACTION_onDeviceFound:
                    // From here on no case writes a reply. Each reads the service id string first,
                    // then the device info through ClientConnectionListener.ParcelUtils with the
                    // matching CREATOR.
                    onDeviceFound(data.readString(), ClientConnectionListener.ParcelUtils.readNullableParcelable(data, DeviceInfo.CREATOR));
                    return true;
                case TRANSACTION_onDeviceLost:
                    onDeviceLost(data.readString(), ClientConnectionListener.ParcelUtils.readNullableParcelable(data, DeviceInfo.CREATOR));
                    return true;
                case TRANSACTION_onDeviceInfoChanged:
                    // For a change notification the order is service id, then the int change mask,
                    // then the device info; swapping the reads would misparse every later field.
                    onDeviceInfoChanged(data.readString(), data.readInt(), ClientConnectionListener.ParcelUtils.readNullableParcelable(data, DeviceInfo.CREATOR));
                    return true;
                case TRANSACTION_onDeviceFoundV2:
                    onDeviceFoundV2(data.readString(), ClientConnectionListener.ParcelUtils.readNullableParcelable(data, DeviceInfoV2.CREATOR));
                    return true;
                case TRANSACTION_onDeviceLostV2:
                    onDeviceLostV2(data.readString(), ClientConnectionListener.ParcelUtils.readNullableParcelable(data, DeviceInfoV2.CREATOR));
                    return true;
                case TRANSACTION_onDeviceInfoChangedV2:
                    onDeviceInfoChangedV2(data.readString(), data.readInt(), ClientConnectionListener.ParcelUtils.readNullableParcelable(data, DeviceInfoV2.CREATOR));
                    return true;
                case TRANSACTION_onDevicePositionChanged:
                    // Position and data notifications carry two strings, service id then device
                    // id, ahead of the parcelable.
                    onDevicePositionChanged(data.readString(), data.readString(), ClientConnectionListener.ParcelUtils.readNullableParcelable(data, DevicePositionInfo.CREATOR));
                    return true;
                case TRANSACTION_onReceiveData:
                    onReceiveData(data.readString(), data.readString(), ClientConnectionListener.ParcelUtils.readNullableParcelable(data, DiscoveryData.CREATOR));
                    return true;
                // This code is answered by writing DESCRIPTOR into the reply; it lies above the
                // checked range, so no token is required.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Any code not handled above goes to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
