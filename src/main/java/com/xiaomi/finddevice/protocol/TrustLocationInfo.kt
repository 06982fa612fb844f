package com.xiaomi.finddevice.protocol

import android.os.Parcel
import android.os.Parcelable

/**
 * A trusted place of a device: while the device is within radius metres of one of gpsInfos, no
 * left-behind alert is raised. imgInfo is the optional map snapshot stored on the server.
 */
data class TrustLocationInfo(
    val locationName: String,
    val radius: Int,
    val gpsInfos: List<GpsLocationInfo>,
    val imgInfo: ImgInfo?
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * createFromParcel reads in the same order: name, radius, gps count and entries, then a 0/1
     * presence flag before the optional image.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(locationName)
        parcel.writeInt(radius)
        parcel.writeInt(gpsInfos.size)
        gpsInfos.forEach { it.writeToParcel(parcel, flags) }
        if (imgInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            imgInfo.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<TrustLocationInfo> {
        override fun createFromParcel(parcel: Parcel): TrustLocationInfo {
            val locationName = parcel.readString() ?: ""
            val radius = parcel.readInt()
            val gpsSize = parcel.readInt()
            val gpsInfos = ArrayList<GpsLocationInfo>(gpsSize)
            repeat(gpsSize) { gpsInfos.add(GpsLocationInfo.CREATOR.createFromParcel(parcel)) }
            val imgInfo = if (parcel.readInt() != 0) ImgInfo.CREATOR.createFromParcel(parcel) else null
            return TrustLocationInfo(locationName, radius, gpsInfos, imgInfo)
        }

        override fun newArray(size: Int): Array<TrustLocationInfo?> = arrayOfNulls(size)
    }
}
