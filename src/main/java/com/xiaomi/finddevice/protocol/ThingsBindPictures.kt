/*
 * Parcelable holder of eight optional picture strings, one for each binding and search stage, plus
 * dark and UWB variants. Each field goes through the parcel as one nullable string, in declaration
 * order.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcel
import android.os.Parcelable

data class ThingsBindPictures(
    val discover: String?,
    val binding: String?,
    val bindFail: String?,
    val search: String?,
    val searchDark: String?,
    val uwbSearch: String?,
    val uwbInit: String?,
    val uwbWalking: String?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ThingsBindPictures> {
        override fun createFromParcel(parcel: Parcel): ThingsBindPictures {
            // Arguments are read by position, so their order must match writeToParcel exactly, and
            // adding or moving a field means changing both methods.
            return ThingsBindPictures(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ThingsBindPictures?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Always 0, since the contents are only strings.
     */
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeString accepts null, so a null field comes back as null after readString.
        dest.writeString(discover)
        dest.writeString(binding)
        dest.writeString(bindFail)
        dest.writeString(search)
        dest.writeString(searchDark)
        dest.writeString(uwbSearch)
        dest.writeString(uwbInit)
        dest.writeString(uwbWalking)
    }


}
