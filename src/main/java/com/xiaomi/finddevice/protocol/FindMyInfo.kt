/*
 * Parcelable holder for five nullable Find My values, written by hand so a null field survives the
 * round trip. writeToParcel writes each field as an int flag (0 for null, 1 for present) followed
 * by the value when present, and CREATOR reads them back in the same order.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcel
import android.os.Parcelable
import parcel.ParcelModel

@ParcelModel
data class FindMyInfo(
    val nextEidRoll: Int?,
    val findMyIndexRange: Int?,
    val updateTime: Long?,
    val findMySeqno: Long?,
    val nearbyTotalSecs: Long?
) : Parcelable {

    /**
     * Returns 0 because no field is a file descriptor.
     */
    override fun describeContents(): Int = 0

    /**
     * Field order and widths (int for the first two, long for the rest) must match
     * createFromParcel; any change on one side shifts every later read. Example: only
     * nextEidRoll=3 set writes 1, 3, 0, 0, 0, 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (nextEidRoll == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(nextEidRoll)
        }
        if (findMyIndexRange == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(findMyIndexRange)
        }
        if (updateTime == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(updateTime)
        }
        if (findMySeqno == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(findMySeqno)
        }
        if (nearbyTotalSecs == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(nearbyTotalSecs)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FindMyInfo> {
            // Arguments are evaluated left to right, so each flag read is followed by its own
            // value.
            override fun createFromParcel(parcel: Parcel): FindMyInfo = FindMyInfo(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong()
            )

            override fun newArray(size: Int): Array<FindMyInfo?> = arrayOfNulls(size)
        }
    }
}
