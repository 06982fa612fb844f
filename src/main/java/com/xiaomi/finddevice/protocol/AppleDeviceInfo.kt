/*
 * Carries permission, Bluetooth, pairing and device-identity values as one record, with a Room
 * column name on each property, and passes it between components as a Parcelable. writeToParcel
 * and CREATOR.createFromParcel must handle the eight properties in the same constructor order.
 * Booleans go through the parcel as ints and strings as nullable strings. Any property that is
 * added, removed or reordered must be changed in both places.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.annotation.Keep

/**
 * apple 传递的数据
 */
@Keep
data class AppleDeviceInfo(
    // 位置权限
    @ColumnInfo(name = "access_location_permission") val accessLocationPermissionOk: Boolean = false,

    @ColumnInfo(name = "connect_device_lyra_did") val connectDeviceLyraDid: String? = null,
    @ColumnInfo(name = "bt_state") val btState: String? = null,

    // 配网中
    @ColumnInfo(name = "pairing_with_connect_device") val pairingWithConnectDevice: Boolean = false,
    @ColumnInfo(name = "notification_permission_ok") val notificationPermissionOk: Boolean = true,

    @ColumnInfo(name = "device_lyra_did") val deviceLyraDid: String? = null,
    @ColumnInfo(name = "device_id") val deviceId: String? = null,
    @ColumnInfo(name = "device_name") val deviceName: String? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppleDeviceInfo> = object :
            Parcelable.Creator<AppleDeviceInfo> {
            override fun createFromParcel(parcel: Parcel): AppleDeviceInfo {
                // Reads values back in exactly the order writeToParcel wrote them. A mismatch
                // would shift every later value into the wrong property.
                return AppleDeviceInfo(
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<AppleDeviceInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {

        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Booleans are written as 1 or 0, and the reader treats any nonzero int as true.
        dest.writeInt(if (accessLocationPermissionOk) 1 else 0)
        dest.writeString(connectDeviceLyraDid)
        dest.writeString(btState)
        dest.writeInt(if (pairingWithConnectDevice) 1 else 0)
        // notificationPermissionOk defaults to true in the constructor, but its real value is
        // always written, so false survives a round trip.
        dest.writeInt(if (notificationPermissionOk) 1 else 0)
        dest.writeString(deviceLyraDid)
        dest.writeString(deviceId)
        dest.writeString(deviceName)
    }
}
