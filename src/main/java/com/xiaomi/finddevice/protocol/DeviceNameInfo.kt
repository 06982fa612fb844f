/*
 * Pairs a model name with a device name and parcels them as two strings, which the creator reads
 * back in the same order to rebuild the object.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcel
import android.os.Parcelable

data class DeviceNameInfo(
        val modelName: String,
        val deviceName: String
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(modelName)
            writeString(deviceName)
        }
    }

    override fun describeContents() = 0

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<DeviceNameInfo> {
            override fun createFromParcel(inp: Parcel): DeviceNameInfo {
                // Arguments are read positionally in write order, model name first; a null string
                // in the parcel throws through !!.
                return DeviceNameInfo(
                        inp.readString()!!,
                        inp.readString()!!
                )
            }

            override fun newArray(size: Int): Array<DeviceNameInfo?> = arrayOfNulls(size)
        }
    }
}
