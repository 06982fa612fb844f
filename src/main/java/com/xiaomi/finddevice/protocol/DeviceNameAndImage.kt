/*
 * Carries a device's two image URLs, default model and device names, an integer padding and two
 * string-to-string name maps across Android Parcel boundaries. writeToParcel and
 * CREATOR.createFromParcel must agree field for field: four strings, the int, then each map as a
 * size followed by key/value string pairs. Reading fills LinkedHashMaps, so entries come back in
 * the order they were written.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcel
import android.os.Parcelable

import java.util.LinkedHashMap

data class DeviceNameAndImage(
        val offlineImageUrl: String,
        val imageUrl: String,
        var defaultModelName: String,
        var defaultDeviceName: String,
        var padding: Int,
        var modelName: Map<String, String>,
        var deviceName: Map<String, String>
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(offlineImageUrl)
            writeString(imageUrl)
            writeString(defaultModelName)
            writeString(defaultDeviceName)
            writeInt(padding)
            // The size prefix tells the reader how many pairs to consume; a map with 2 entries
            // writes 2 and then four strings, key before value.
            writeInt(modelName.size)
            modelName.forEach {
                writeString(it.key)
                writeString(it.value)
            }
            writeInt(deviceName.size)
            deviceName.forEach {
                writeString(it.key)
                writeString(it.value)
            }
        }
    }

    /**
     * Returns only the default model name, which DeviceNameAndImageInfo.simpleString puts into its
     * summary.
     */
    fun simpleString() = defaultModelName

    override fun describeContents() = 0

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<DeviceNameAndImage> {
            override fun createFromParcel(inp: Parcel): DeviceNameAndImage {
                // The !! makes a null string in the parcel throw NullPointerException instead of
                // producing an object.
                val offlineImageUrl = inp.readString()!!
                val imageUrl = inp.readString()!!
                val defaultModelName = inp.readString()!!
                val defaultDeviceName = inp.readString()!!
                val padding = inp.readInt()
                val modelName = inp.readInt().let {
                    // The read size is also used as the map's initial capacity, and each pair is
                    // read key first to match the writer.
                    LinkedHashMap<String, String>(it).apply {
                        repeat(it) { put(inp.readString()!!, inp.readString()!!) }
                    }
                }
                val deviceName = inp.readInt().let {
                    LinkedHashMap<String, String>(it).apply {
                        repeat(it) { put(inp.readString()!!, inp.readString()!!) }
                    }
                }
                return DeviceNameAndImage(offlineImageUrl, imageUrl, defaultModelName, defaultDeviceName, padding, modelName, deviceName)
            }

            override fun newArray(size: Int): Array<DeviceNameAndImage?> = arrayOfNulls(size)
        }
    }
}
