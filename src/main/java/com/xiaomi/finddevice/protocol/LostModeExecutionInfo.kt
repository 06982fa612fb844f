/*
 * Holds a raw execution status string and its time, parcels them in that order, and maps the
 * string to LostModeExecutionStatus on request.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcel
import android.os.Parcelable

import annotations.Logger

@Logger
data class LostModeExecutionInfo(
    val executionStatus: String,
    val executionTime: Long
) : Parcelable {

    /**
     * The mapping runs again on every call and ignores case; any text it does not recognise gives
     * UNKNOWN instead of failing.
     */
    fun getStatusEnum(): LostModeExecutionStatus = LostModeExecutionStatus.from(executionStatus)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(executionStatus)
        writeLong(executionTime)
    }

    companion object CREATOR : Parcelable.Creator<LostModeExecutionInfo> {
        /**
         * executionStatus is non-null, so a null string read from the parcel throws here.
         */
        override fun createFromParcel(parcel: Parcel) = LostModeExecutionInfo(
            executionStatus = parcel.readString()!!,
            executionTime = parcel.readLong()
        )

        override fun newArray(size: Int): Array<LostModeExecutionInfo?> {
            return arrayOfNulls(size)
        }

    }

}
