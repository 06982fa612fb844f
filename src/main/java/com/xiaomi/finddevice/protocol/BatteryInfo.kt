/*
 * Holds a mutable battery level, charging flag and client-side update time. They are parcelled as
 * int, int and long, in the order createFromParcel reads them.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class BatteryInfo(
    var batteryLevel: Int,
    var charging: Boolean,
    var clientUpdateTime: Long
) : Parcelable {


    override fun describeContents(): Int {

        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(batteryLevel)
        dest.writeInt(if (charging) 1 else 0)
        // The time is written as a long, so the reader must call readLong at this position to keep
        // the values aligned.
        dest.writeLong(clientUpdateTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BatteryInfo> = object :
            Parcelable.Creator<BatteryInfo> {
            override fun createFromParcel(parcel: Parcel): BatteryInfo {
                return BatteryInfo(
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<BatteryInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
