/*
 * Moves a lost-device command record through a Parcel: its time, an optional message id and a
 * reported flag. Field order in writeToParcel and createFromParcel must match.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcel
import android.os.Parcelable

import annotations.Logger

@Logger
data class LostInfo(
    val commandTime: Long,
    val msgId: String?,
    val reported: Boolean
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeLong(commandTime)
        writeString(msgId)
        // The flag is sent as the int 1 or 0, and on reading any nonzero int becomes true.
        writeInt(if (reported) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<LostInfo> {
        override fun createFromParcel(parcel: Parcel) = LostInfo(
            commandTime = parcel.readLong(),
            msgId = parcel.readString(),
            reported = parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<LostInfo?> {
            return arrayOfNulls(size)
        }

    }
}
