/*
 * Holds three key strings and parcels them in constructor order: secondary, third, then primary.
 * The creator rebuilds the object by reading the same three strings back in that order.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcel
import android.os.Parcelable

data class DeviceSessionInfo(
        val secondaryKey: String,
        val thirdKey: String,
        val primaryKey: String
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(secondaryKey)
            writeString(thirdKey)
            writeString(primaryKey)
        }
    }

    override fun describeContents() = 0

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<DeviceSessionInfo> {
            override fun createFromParcel(inp: Parcel): DeviceSessionInfo {
                // All three fields are strings, so reading them in any order other than the write
                // order would silently swap keys rather than fail.
                return DeviceSessionInfo(
                        inp.readString()!!,
                        inp.readString()!!,
                        inp.readString()!!
                )
            }

            override fun newArray(size: Int): Array<DeviceSessionInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
