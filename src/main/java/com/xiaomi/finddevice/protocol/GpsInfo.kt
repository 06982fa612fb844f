/*
 * Holds one located position (area, mainland flag, coordinates, accuracy, coordinate type and
 * address text) and writes it into an Android Parcel by hand. writeToParcel and createFromParcel
 * must visit the fields in the same order, because a Parcel is read back by position.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcel
import android.os.Parcelable

data class GpsInfo(
    val area: String,
    val inChinaMainLand: Boolean,
    val longitude: Double,
    val latitude: Double,
    val accuracy: Double,
    val coordinateType: String,
    val address: String,
    val addressComponent: String
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(area)
        // Stored as 1 or 0; createFromParcel turns any nonzero value back into true.
        parcel.writeInt(if (inChinaMainLand) 1 else 0)
        parcel.writeDouble(longitude)
        parcel.writeDouble(latitude)
        parcel.writeDouble(accuracy)
        parcel.writeString(coordinateType)
        parcel.writeString(address)
        parcel.writeString(addressComponent)
    }

    /**
     * Shows only the address, unlike the generated toString, which lists every field.
     */
    fun simpleString(): String = "GpsInfo(address=$address)"

    companion object CREATOR : Parcelable.Creator<GpsInfo> {
        /**
         * A null string slot makes !! throw NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): GpsInfo =
            GpsInfo(
                area = parcel.readString()!!,
                inChinaMainLand = parcel.readInt() != 0,
                longitude = parcel.readDouble(),
                latitude = parcel.readDouble(),
                accuracy = parcel.readDouble(),
                coordinateType = parcel.readString()!!,
                address = parcel.readString()!!,
                addressComponent = parcel.readString()!!
            )

        override fun newArray(size: Int): Array<GpsInfo?> = arrayOfNulls(size)
    }
}
