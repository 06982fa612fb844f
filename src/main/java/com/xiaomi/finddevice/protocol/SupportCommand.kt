/*
 * Parcelable pair of a command id and whether it is supported, written as a string followed by an
 * int flag.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcel
import android.os.Parcelable

data class SupportCommand (
    val commandId: String,
    val isSupported: Boolean
): Parcelable {
    companion object CREATOR : Parcelable.Creator<SupportCommand> {
        override fun createFromParcel(parcel: Parcel): SupportCommand {
            // Reads in the same order that writeToParcel writes; a null id string throws here.
            return SupportCommand(parcel.readString()!!,parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<SupportCommand?>{
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(commandId)
        // The boolean is stored as 1 or 0, and reading treats any nonzero value as true.
        dest.writeInt(if (isSupported) 1 else 0)
    }
}
