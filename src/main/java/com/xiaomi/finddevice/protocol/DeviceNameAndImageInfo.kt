/*
 * Bundles DeviceNameAndImage values keyed by int together with a JSON string for parceling. Each
 * entry is written as its int key followed by the nested object's own fields. Reading therefore
 * hands the parcel to DeviceNameAndImage.CREATOR at that same position, and the json string,
 * written last, must be read last.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcel
import android.os.Parcelable

import java.util.LinkedHashMap

data class DeviceNameAndImageInfo(
        val map: Map<Int, DeviceNameAndImage>,
        val json: String
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(map.size)
            map.forEach {
                writeInt(it.key)
                it.value.writeToParcel(this, flags)
            }
            writeString(json)
        }
    }

    /**
     * Each entry appends a comma and "key:modelName", so the result starts with a comma: entries 1
     * to "A" and 2 to "B" give ",1:A,2:B", and an empty map gives "".
     */
    fun simpleString() = map.entries.fold("") { acc, entry -> "$acc,${entry.key}:${entry.value.simpleString()}" }

    override fun describeContents() = 0

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<DeviceNameAndImageInfo> {
            override fun createFromParcel(inp: Parcel): DeviceNameAndImageInfo {
                val map = inp.readInt().let {
                    LinkedHashMap<Int, DeviceNameAndImage>(it).apply {
                        repeat(it) {
                            put(inp.readInt(), DeviceNameAndImage.CREATOR.createFromParcel(inp))
                        }
                    }
                }
                return DeviceNameAndImageInfo(map, inp.readString()!!)
            }

            override fun newArray(size: Int): Array<DeviceNameAndImageInfo?> = arrayOfNulls(size)
        }
    }
}
