/*
 * Carries one component's state across a Parcel and gives it value equality and a short log form.
 * The state is its identifiers, supported command codes, firmware, online flag, noise, earphone
 * status, battery, locations and a map of trust location entries. writeToParcel and
 * CREATOR.createFromParcel share one layout. Fields go in declaration order, each nullable object
 * is preceded by an int that is 0 for null and 1 for present, and each collection is preceded by
 * its size. A change on one side must be made on the other at the same point, or every later field
 * is read out of step.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

/**
 * When parcelled, did, componentId and firmwareVersion must be non-null, because the reader
 * applies !! to them. batteryInfo takes its default only when a caller omits it. The parcel path
 * always passes it explicitly, so a written null comes back as null.
 */
data class ComponentInfo(
    val did: String,
    val componentId: String,
    val supportCmds: List<Int>,
    var firmwareVersion: String,
    var online: Boolean,
    var noiseInfo: NoiseInfo?,
    var miEarphonesComponentStatus: MiEarphonesComponentStatus?,
    var batteryInfo: BatteryInfo? = BatteryInfo(-1, false, 0L),
    var locationList: List<LocationInfo>?,
    var trustLocationInfo: Map<String, TrustLocationInfo>?,
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ComponentInfo> {
        override fun createFromParcel(parcel: Parcel): ComponentInfo {
            val did = parcel.readString()!!
            val componentId = parcel.readString()!!
            // The count prefix tells how many ints follow; for supportCmds [3, 7] the parcel holds
            // 2, 3, 7.
            val supportCmdSize = parcel.readInt()
            val supportCmds = ArrayList<Int>(supportCmdSize)
            repeat(supportCmdSize) {
                supportCmds.add(parcel.readInt())
            }
            val firmwareVersion = parcel.readString()!!
            val online = parcel.readInt() != 0
            // A 0 flag means the writer stored null and nothing else follows for this field; any
            // other value means the object's own fields come next.
            val noiseInfo = if (parcel.readInt() == 0) null else parcelableCreator<NoiseInfo>().createFromParcel(parcel)
            val miEarphonesComponentStatus = if (parcel.readInt() == 0) {
                null
            } else {
                parcelableCreator<MiEarphonesComponentStatus>().createFromParcel(parcel)
            }
            val batteryInfo = if (parcel.readInt() == 0) null else BatteryInfo.CREATOR.createFromParcel(parcel)
            // Null and empty stay distinct: null was written as the single int 0, an empty list as
            // 1 followed by size 0.
            val locationList = if (parcel.readInt() == 0) null else {
                val locationListSize = parcel.readInt()
                ArrayList<LocationInfo>(locationListSize).also { list ->
                    repeat(locationListSize) {
                        list.add(LocationInfo.CREATOR.createFromParcel(parcel))
                    }
                }
            }
            val trustLocationInfo = if (parcel.readInt() == 0) null else {
                val trustLocationInfoSize = parcel.readInt()
                // LinkedHashMap keeps entries in the order the writer emitted them; each entry is
                // a key string followed by its TrustLocationInfo.
                LinkedHashMap<String, TrustLocationInfo>(trustLocationInfoSize).also { map ->
                    repeat(trustLocationInfoSize) {
                        // orEmpty stores a null key read here under an empty string, so the map
                        // never holds a null key.
                        val did = parcel.readString().orEmpty()
                        val trustLocationInfo = TrustLocationInfo.CREATOR.createFromParcel(parcel)
                        map[did] = trustLocationInfo
                    }
                }
            }
            return ComponentInfo(
                did = did,
                componentId = componentId,
                supportCmds = supportCmds,
                firmwareVersion = firmwareVersion,
                online = online,
                noiseInfo = noiseInfo,
                miEarphonesComponentStatus = miEarphonesComponentStatus,
                batteryInfo = batteryInfo,
                locationList = locationList,
                trustLocationInfo = trustLocationInfo
            )
        }

        override fun newArray(size: Int): Array<ComponentInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Mixes the same ten properties that equals compares, in the same order, multiplying by 31 at
     * each step and using 0 for a null property, so equal objects get equal hashes.
     */
    override fun hashCode(): Int {
        var result = did.hashCode()
        result = 31 * result + componentId.hashCode()
        result = 31 * result + supportCmds.hashCode()
        result = 31 * result + firmwareVersion.hashCode()
        result = 31 * result + online.hashCode()
        result = 31 * result + (noiseInfo?.hashCode() ?: 0)
        result = 31 * result + (miEarphonesComponentStatus?.hashCode() ?: 0)
        result = 31 * result + (batteryInfo?.hashCode() ?: 0)
        result = 31 * result + (locationList?.hashCode() ?: 0)
        result = 31 * result + (trustLocationInfo?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other !is ComponentInfo -> return false
            did != other.did -> return false
            componentId != other.componentId -> return false
            supportCmds != other.supportCmds -> return false
            firmwareVersion != other.firmwareVersion -> return false
            online != other.online -> return false
            noiseInfo != other.noiseInfo -> return false
            miEarphonesComponentStatus != other.miEarphonesComponentStatus -> return false
            batteryInfo != other.batteryInfo -> return false
            locationList != other.locationList -> return false
            trustLocationInfo != other.trustLocationInfo -> return false
        }
        return true
    }

    /**
     * The list appears only as its size (0 when null) plus the simpleString of its first non-null
     * entry, or the text null if there is none; supportCmds and trustLocationInfo are left out of
     * this text.
     */
    fun simpleString(): String {
        val first = locationList?.filterNotNull()?.firstOrNull()?.simpleString() ?: "null"
        return "ComponentInfo(did='$did', " +
            "firmwareVersion ='$firmwareVersion'," +
            "componentId='$componentId', " +
            "online=$online, " +
            "batteryInfo=$batteryInfo, " +
            "miEarphonesComponentStatus=$miEarphonesComponentStatus, " +
            "noiseInfo=$noiseInfo, " +
            "locationList size=${locationList?.size ?: 0}, " +
            "first=$first)"
    }

    override fun toString(): String {
        return simpleString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(did)
        dest.writeString(componentId)
        dest.writeInt(supportCmds.size)
        supportCmds.forEach {
            dest.writeInt(it)
        }
        dest.writeString(firmwareVersion)
        dest.writeInt(if (online) 1 else 0)
        if (noiseInfo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The safe call is needed because a mutable var property cannot be smart-cast to
            // non-null after the null check above.
            noiseInfo?.writeToParcel(dest, flags)
        }
        if (miEarphonesComponentStatus == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            miEarphonesComponentStatus?.writeToParcel(dest, flags)
        }
        if (batteryInfo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            batteryInfo?.writeToParcel(dest, flags)
        }
        if (locationList == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(locationList?.size ?: 0)
            locationList?.forEach {
                it.writeToParcel(dest, flags)
            }
        }
        if (trustLocationInfo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(trustLocationInfo?.size ?: 0)
            // Each entry is written as key then value, the pairing the read loop expects.
            trustLocationInfo?.forEach { (did, trustLocationInfo) ->
                dest.writeString(did)
                trustLocationInfo.writeToParcel(dest, flags)
            }
        }
    }
}
