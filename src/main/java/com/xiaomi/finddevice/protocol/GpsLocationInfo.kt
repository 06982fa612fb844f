/*
 * Holds a named place with coordinates, address and coordinate type, and writes it into a Parcel
 * by hand. The fields go out and come back in declaration order: latitude, longitude, name,
 * address, coordinateType.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcel
import android.os.Parcelable

data class GpsLocationInfo(
    val latitude: Double,
    val longitude: Double,
    val name: String,
    val address: String,
    val coordinateType: String
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeString(coordinateType)
    }

    companion object CREATOR : Parcelable.Creator<GpsLocationInfo> {
        /**
         * Reads back in the same order writeToParcel wrote; any null string slot throws through
         * !!.
         */
        override fun createFromParcel(parcel: Parcel): GpsLocationInfo =
            GpsLocationInfo(
                latitude = parcel.readDouble(),
                longitude = parcel.readDouble(),
                name = parcel.readString()!!,
                address = parcel.readString()!!,
                coordinateType = parcel.readString()!!
            )

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<GpsLocationInfo?> = arrayOfNulls(size)
    }
}
