/*
 * Parcels a pair of nullable strings, a phone and a content text.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcel
import android.os.Parcelable

import annotations.Logger

@Logger
data class LostMessageContent(
    val phone: String?,
    val content: String?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        // writeString accepts null, so a missing phone or content comes back as null. The read
        // order in createFromParcel must stay phone, then content.
        writeString(phone)
        writeString(content)
    }

    companion object CREATOR : Parcelable.Creator<LostMessageContent> {
        override fun createFromParcel(parcel: Parcel) = LostMessageContent(
            phone = parcel.readString(),
            content = parcel.readString()
        )

        override fun newArray(size: Int): Array<LostMessageContent?> {
            return arrayOfNulls(size)
        }

    }

}
