/*
 * Parcels a masked phone and a masked user id as two strings, written and read in that order.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcel
import android.os.Parcelable

import annotations.Logger

@Logger
data class MaskInfo(
    val maskPhone: String,
    val maskUserId: String
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(maskPhone)
        writeString(maskUserId)
    }

    companion object CREATOR : Parcelable.Creator<MaskInfo> {
        /**
         * Arguments are positional, so the first string read becomes maskPhone; a null in either
         * one throws because of !!.
         */
        override fun createFromParcel(parcel: Parcel) =
            MaskInfo(parcel.readString()!!, parcel.readString()!!)

        override fun newArray(size: Int): Array<MaskInfo?> {
            return arrayOfNulls(size)
        }

    }
}
