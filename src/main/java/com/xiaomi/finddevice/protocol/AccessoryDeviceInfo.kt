/*
 * Carries an accessory's identity, find mode and optional nested settings as a Parcelable.
 * writeToParcel writes the fields in constructor order. Each nullable Int or nested object follows
 * an int presence flag. CREATOR.createFromParcel reads the values back in that same order, so the
 * two methods must change together.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

data class AccessoryDeviceInfo(
    val deviceFindMode: String?,
    val didModel: String?,
    val modelName: String?,
    val sn: String?,
    val mac: String?,
    val lyraDid: String?,
    val stage: Int?,
    val pdid: String?,
    val externalDid: String?,
    val customInfo: CustomInfo?,
    val sessionInfo: SessionInfo?,
    val miEarphonesInfo: MiEarphonesInfo?,
    val findMyInfo: FindMyInfo?,
    val rssiStrengthThreshold: RssiStrengthThreshold?
) : Parcelable {

    /**
     * Exact, case-sensitive match; a null or unmatched deviceFindMode makes all three mode flags
     * false.
     */
    val isFullMode: Boolean
        get() = deviceFindMode == "Full"

    val isLiteMode: Boolean
        get() = deviceFindMode == "Lite"

    val isLegacyMode: Boolean
        get() = deviceFindMode == "Legacy"

    /**
     * Order here is the wire format: a field added, removed or reordered without the same change
     * in createFromParcel shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(deviceFindMode)
        dest.writeString(didModel)
        dest.writeString(modelName)
        dest.writeString(sn)
        dest.writeString(mac)
        dest.writeString(lyraDid)
        // A nullable Int cannot go through writeInt directly, so a flag comes first: stage = 3
        // writes 1 then 3, and null writes only 0. The flag keeps a real stage of 0 distinct from
        // absence.
        if (stage == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(stage)
        }
        dest.writeString(pdid)
        dest.writeString(externalDid)
        // Nested objects are written inline through their own writeToParcel, with no class name,
        // so the reader must call the matching creator directly.
        if (customInfo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            customInfo.writeToParcel(dest, flags)
        }
        if (sessionInfo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            sessionInfo.writeToParcel(dest, flags)
        }
        if (miEarphonesInfo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            miEarphonesInfo.writeToParcel(dest, flags)
        }
        if (findMyInfo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            findMyInfo.writeToParcel(dest, flags)
        }
        if (rssiStrengthThreshold == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            rssiStrengthThreshold.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccessoryDeviceInfo> = object : Parcelable.Creator<AccessoryDeviceInfo> {
            // Kotlin evaluates constructor arguments left to right, which makes these reads run in
            // write order. Each flag read decides whether the next bytes belong to that field, and
            // any nonzero flag counts as present.
            override fun createFromParcel(source: Parcel): AccessoryDeviceInfo =
                AccessoryDeviceInfo(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    if (source.readInt() != 0) source.readInt() else null,
                    source.readString(),
                    source.readString(),
                    if (source.readInt() != 0) CustomInfo.CREATOR.createFromParcel(source) else null,
                    if (source.readInt() != 0) parcelableCreator<SessionInfo>().createFromParcel(source) else null,
                    if (source.readInt() != 0) parcelableCreator<MiEarphonesInfo>().createFromParcel(source) else null,
                    if (source.readInt() != 0) FindMyInfo.CREATOR.createFromParcel(source) else null,
                    if (source.readInt() != 0) parcelableCreator<RssiStrengthThreshold>().createFromParcel(source) else null
                )

            override fun newArray(size: Int): Array<AccessoryDeviceInfo?> = arrayOfNulls(size)
        }
    }
}
