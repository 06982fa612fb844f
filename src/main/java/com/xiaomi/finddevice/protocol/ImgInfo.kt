/*
 * Describes a stored image by object name, URL and an expiry value, and carries it across a Parcel
 * as two strings followed by one long.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcel
import android.os.Parcelable

data class ImgInfo(
    val objectName: String,
    val objectUrl: String,
    val expireAt: Long
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(objectName)
        parcel.writeString(objectUrl)
        parcel.writeLong(expireAt)
    }

    companion object CREATOR : Parcelable.Creator<ImgInfo> {
        /**
         * The order must mirror writeToParcel: both strings, then expireAt; a null string throws
         * through !!.
         */
        override fun createFromParcel(parcel: Parcel): ImgInfo =
            ImgInfo(
                objectName = parcel.readString()!!,
                objectUrl = parcel.readString()!!,
                expireAt = parcel.readLong()
            )

        override fun newArray(size: Int): Array<ImgInfo?> = arrayOfNulls(size)
    }
}
