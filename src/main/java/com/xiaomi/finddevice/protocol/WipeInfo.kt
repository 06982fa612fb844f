/*
 * Carries a device's wipe setting between Android components as a Parcelable: the raw status
 * string, an optional contact, optional execution details and a contact-support flag.
 * writeToParcel and createFromParcel must handle the fields in the same order, or the reader will
 * take later values from the wrong bytes.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcel
import android.os.Parcelable

data class WipeInfo(val status : String, val contact : String?, val executionInfo : WipeExecutionInfo?,
                    val supportContact: Boolean)
    : Parcelable{
    fun getStatusEnum(): WipeStatus {
        return WipeStatus.from(status)
    }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(status)
        dest.writeString(contact)
        // An int marker comes first, 0 when executionInfo is null and 1 when it is present, so the
        // reader knows whether a nested object follows.
        if (executionInfo == null) {
            dest.writeInt(0)
        }else {
            dest.writeInt(1)
            executionInfo.writeToParcel(dest, flags)
        }
        dest.writeInt(if (supportContact) 1 else 0)
    }
    companion object CREATOR : Parcelable.Creator<WipeInfo> {
        override fun createFromParcel(parcel: Parcel): WipeInfo {
            return WipeInfo(
                status = parcel.readString()!!,
                contact = parcel.readString(),
                executionInfo = if (parcel.readInt() != 0) WipeExecutionInfo.CREATOR.createFromParcel(parcel) else null,
                supportContact = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<out WipeInfo?> {
            return arrayOfNulls(size)
        }

    }
}
