/*
 * Carries a client update time and a list of GpsInfo entries through a Parcel. writeToParcel
 * writes the time, then the list length, then each entry in list order, and CREATOR reads them
 * back in that same sequence, so both sides must change together. simpleString gives a shorter log
 * form than the generated toString.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcel
import android.os.Parcelable

import annotations.Logger

@Logger
data class LocationInfo(
    val clientUpdateTime: Long,
    val gpsInfoTransformed: List<GpsInfo>
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(clientUpdateTime)
        // The count tells createFromParcel how many entries to read; an empty list writes 0 and
        // reads back as an empty list.
        dest.writeInt(gpsInfoTransformed.size)
        for (gpsInfo in gpsInfoTransformed) {
            gpsInfo.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<LocationInfo> {
        override fun createFromParcel(parcel: Parcel): LocationInfo {
            val clientUpdateTime = parcel.readLong()
            val size = parcel.readInt()
            val gpsInfoTransformed = mutableListOf<GpsInfo>()
            repeat(size) {
                gpsInfoTransformed.add(GpsInfo.createFromParcel(parcel))
            }

            return LocationInfo(
                clientUpdateTime = clientUpdateTime,
                gpsInfoTransformed = gpsInfoTransformed
            )
        }

        override fun newArray(size: Int): Array<LocationInfo?> {
            return arrayOfNulls(size)
        }

    }

    // Compact description: only the list size and its first entry
    fun simpleString(): String {
        // For an empty list the first entry prints as the word empty; with three entries the text
        // reads "gpsInfoTransformed size 3 , first = ..." followed by the first entry.
        val first = if (gpsInfoTransformed.isEmpty()) "empty" else gpsInfoTransformed[0]
        val gpsInfo = " gpsInfoTransformed size ${gpsInfoTransformed.size} , first = $first"
        return "LocationInfo(clientUpdateTime=$clientUpdateTime, gpsInfoTransformed=$gpsInfo)"
    }

}
