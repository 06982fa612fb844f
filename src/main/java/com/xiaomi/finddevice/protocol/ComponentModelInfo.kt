/*
 * Holds the display data for a component model and moves it across a Parcel. That data is a
 * ModelNameInfo, two image URL strings and an int padding. writeToParcel and createFromParcel use
 * the same fixed order with no presence flags, so every field must be non-null. The two strings
 * are read with !!, which throws if a null string was written.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

data class ComponentModelInfo(
    val modelName: ModelNameInfo,
    val imageUrl: String,
    val offlineImageUrl: String,
    val modelImagePadding: Int
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ComponentModelInfo> {
        override fun createFromParcel(parcel: Parcel): ComponentModelInfo {
            // The nested ModelNameInfo is read through the parcelize creator and must come first,
            // because writeToParcel puts its fields before the URLs.
            val modelName = parcelableCreator<ModelNameInfo>().createFromParcel(parcel)
            val imageUrl = parcel.readString()!!
            val offlineImageUrl = parcel.readString()!!
            val modelImagePadding = parcel.readInt()
            return ComponentModelInfo(modelName, imageUrl, offlineImageUrl, modelImagePadding)
        }

        override fun newArray(size: Int): Array<ComponentModelInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        modelName.writeToParcel(dest, flags)
        dest.writeString(imageUrl)
        dest.writeString(offlineImageUrl)
        dest.writeInt(modelImagePadding)
    }

    /**
     * Combines the four properties in the order equals checks them, multiplying by 31 at each
     * step, so equal instances hash alike.
     */
    override fun hashCode(): Int {
        var result = modelName.hashCode()
        result = 31 * result + imageUrl.hashCode()
        result = 31 * result + offlineImageUrl.hashCode()
        result = 31 * result + modelImagePadding.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other !is ComponentModelInfo -> return false
            modelName != other.modelName -> return false
            imageUrl != other.imageUrl -> return false
            offlineImageUrl != other.offlineImageUrl -> return false
            modelImagePadding != other.modelImagePadding -> return false
        }
        return true
    }

    override fun toString(): String {
        return "ComponentModelInfo(modelName=$modelName, " +
            "imageUrl=$imageUrl, " +
            "offlineImageUrl=$offlineImageUrl, " +
            "modelImagePadding=$modelImagePadding)"
    }
}
