/*
 * Parcels lost-mode settings: three required strings and an optional execution record. message and
 * smsFoundNotify keep their raw text, and parsedMessage and smsNotifyStatus build typed views from
 * them on first access.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcel
import android.os.Parcelable

import annotations.Logger

@Logger
data class LostModeInfo(
    val status: String,
    val message: String,
    val smsFoundNotify: String,
    val executionInfo: LostModeExecutionInfo?
) : Parcelable {

    /**
     * These lazy values are not constructor properties, so they are neither parcelled nor part of
     * the data class equals. They are built again after unparcelling.
     */
    val parsedMessage: LostMessageContent by lazy { message.toLostMessageContent() }
    val smsNotifyStatus by lazy { SmsFoundNotifyStatus.from(smsFoundNotify) }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(status)
        writeString(message)
        writeString(smsFoundNotify)
        // A 0 or 1 marker comes before the optional record; createFromParcel reads the same marker
        // to decide whether to read a record.
        if (executionInfo == null) {
            writeInt(0)
        } else {
            writeInt(1)
            executionInfo.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<LostModeInfo> {
        /**
         * All three strings are read with !!, so a null in any of them throws.
         */
        override fun createFromParcel(parcel: Parcel) = LostModeInfo(
            status = parcel.readString()!!,
            message = parcel.readString()!!,
            smsFoundNotify = parcel.readString()!!,
            executionInfo = if (parcel.readInt() == 0) null else LostModeExecutionInfo.createFromParcel(
                parcel
            )
        )

        override fun newArray(size: Int): Array<LostModeInfo?> {
            return arrayOfNulls(size)
        }

    }
}
