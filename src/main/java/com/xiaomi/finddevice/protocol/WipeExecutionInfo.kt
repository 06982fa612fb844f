package com.xiaomi.finddevice.protocol

import android.os.Parcel
import android.os.Parcelable

/**
 * Server-reported progress of a wipe command: the raw status string and when it was recorded.
 */
data class WipeExecutionInfo(
    val executionStatus: String,
    val executionTime: Long
) : Parcelable {

    /**
     * Unknown or differently cased status strings map through WipeExecutionStatus.from, so this
     * never throws.
     */
    fun getStatusEnum(): WipeExecutionStatus = WipeExecutionStatus.from(executionStatus)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(executionStatus)
        dest.writeLong(executionTime)
    }

    companion object CREATOR : Parcelable.Creator<WipeExecutionInfo> {
        override fun createFromParcel(parcel: Parcel) = WipeExecutionInfo(
            executionStatus = parcel.readString()!!,
            executionTime = parcel.readLong()
        )

        override fun newArray(size: Int): Array<WipeExecutionInfo?> = arrayOfNulls(size)
    }
}
