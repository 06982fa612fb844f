/*
 * Holds one component's battery level and charging flag, keyed by an integer component id. The
 * three values are parcelled in a fixed order that CREATOR reads back the same way.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class BatteryComponentInfo(
    val componentId: Int,
    val batteryLevel: Int,
    val charging: Boolean
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BatteryComponentInfo> = object :
            Parcelable.Creator<BatteryComponentInfo> {
            override fun createFromParcel(parcel: Parcel): BatteryComponentInfo {
                // The argument order must match writeToParcel: id, then level, then charging, read
                // as a nonzero int.
                return BatteryComponentInfo(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<BatteryComponentInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {

        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(componentId)
        dest.writeInt(batteryLevel)
        // Charging is written as 1 or 0, so the reader's nonzero check restores it.
        dest.writeInt(if (charging) 1 else 0)
    }
}
