/*
 * Holds an optional name, icon URL and icon id and moves them across a Parcel as three strings in
 * that order. Any of them may be null, since writeString and readString carry null through.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcel
import android.os.Parcelable

data class CustomInfo(
    var name: String?,
    var iconUrl: String?,
    var iconId: String?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<CustomInfo> {
        override fun createFromParcel(parcel: Parcel): CustomInfo {
            val name = parcel.readString()
            val iconUrl = parcel.readString()
            val iconId = parcel.readString()
            return CustomInfo(name, iconUrl, iconId)
        }

        override fun newArray(size: Int): Array<CustomInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(iconUrl)
        dest.writeString(iconId)
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode on a nullable receiver gives 0 for null, so an instance with all three
        // fields null still hashes without throwing; equals compares the same three fields.
        var result = name.hashCode()
        result = 31 * result + iconUrl.hashCode()
        result = 31 * result + iconId.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other !is CustomInfo -> return false
            name != other.name -> return false
            iconUrl != other.iconUrl -> return false
            iconId != other.iconId -> return false
        }
        return true
    }

    override fun toString(): String {
        return "CustomInfo(name=$name, iconUrl=$iconUrl, iconId=$iconId)"
    }
}
