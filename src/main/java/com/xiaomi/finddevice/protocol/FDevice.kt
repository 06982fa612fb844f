/*
 * Holds one device record as exchanged in the protocol and passed between Android components as a
 * Parcelable. Most fields are fixed when the record is built, but status and the two local
 * position fields can be changed afterwards. The typed deviceStatus view is rebuilt from the
 * status string on every read, so it always follows the latest status. Equality and hashing are
 * written out by hand over every constructor property. A String extension turns lost-mode message
 * JSON into a LostMessageContent and falls back to null fields when parsing fails.
 */
package com.xiaomi.finddevice.protocol

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Parcelize writes only the primary constructor properties into the parcel, so the body properties
 * below are not carried across.
 */
@Parcelize
data class FDevice(
    val fid: String,
    val deviceType: String,
    val userId: String,
    var status: String,
    val fcsnStatus: String,       //认领状态
    val lostInfo: LostModeInfo?,
    val wipeInfo: WipeInfo?,
    val supportCommand: List<Int>?,
    val componentInfo: List<ComponentInfo>?,
    val isLocating: Boolean,      //是否正在更新设备位置
    val supportSms: Boolean,      //服务端设备是否支持短信指令
    val nameAndImage: DeviceNameAndImageInfo,
    val deviceName: String,
    val sessionInfo: DeviceSessionInfo,
    val findMyInfo: FindMyInfo,
    val deviceCategory: String,//设备类别
    val isShareLocation: Boolean,
    val offLineFindInfo: OfflineFindInfo?,
    val showTrackingAlert: Boolean,  //是否展示追踪通知提示
    val findAccountRole: Boolean,//是否为找手机账号角色
    val eidGenerationStrategy: String,//eid 生成策略
    val accessoryDeviceInfo: AccessoryDeviceInfo?,
    val showInPage: String?, //默认null，取值 Device 或 Thing
    val appleDeviceInfo: AppleDeviceInfo?,
    val deleteHistoryTime: Long?, // 服务端同步轨迹删除时间戳
    val trustLocationInfo: Map<String, TrustLocationInfo>? = null,
    val separateNotifyInfo: SeparateNotifyInfo? = null
) : Parcelable {
    companion object {
        const val DEVICE_TYPE_EARPHONE: String = "mi_earphones"
        const val DEVICE_TYPE_TAG: String = "mi_tag"
        const val DEVICE_TYPE_WATCH: String = "mi_watch"
        const val DEVICE_TYPE_BAND: String = "mi_band"
        const val DEVICE_TYPE_PHONE: String = "phone"
        const val DEVICE_TYPE_PAD: String = "pad"
        const val DEVICE_TYPE_APPLE_PHONE: String = "apple_iphone"
        const val DEVICE_TYPE_CHILD_WATCH: String = "child_watch"//儿童手表
        const val DEVICE_TYPE_IOT_DEVICE: String = "iot_device"//IOT设备
        const val DEVICE_TYPE_AIRPODS: String = "apple_airpods"
        /**
         * These are the two values expected in showInPage; a null showInPage is documented above
         * as meaning Device.
         */
        const val SHOW_IN_PAGE_DEVICE: String = "Device"  //默认 放到设备列表
        const val SHOW_IN_PAGE_THING: String = "Thing"  //放到物品追踪


        /**
         * Holds all ten device type constants above but not the showInPage values. It is a mutable
         * list shared by every caller, so an add or remove here changes it for the whole process.
         */
        val SUPPORT_DEVICE_TYPE = arrayListOf(
            DEVICE_TYPE_EARPHONE,
            DEVICE_TYPE_TAG,
            DEVICE_TYPE_WATCH,
            DEVICE_TYPE_BAND,
            DEVICE_TYPE_PAD,
            DEVICE_TYPE_PHONE,
            DEVICE_TYPE_APPLE_PHONE,
            DEVICE_TYPE_CHILD_WATCH,
            DEVICE_TYPE_AIRPODS,
            DEVICE_TYPE_IOT_DEVICE
        )
    }

    /**
     * This is declared outside the constructor, so copy() resets it to 0.0. It is also left out of
     * the parcel and out of equals and hashCode.
     */
    var localDevicePositionLat: Double = 0.0

    var localDevicePositionLng: Double = 0.0

    /**
     * Rebuilt from status on each read, so assigning a new status changes the result at once
     * without any cache to clear.
     */
    val deviceStatus: DeviceStatus
        get() = DeviceStatus.from(status) //同步的状态也使用 FDevice.status

    /**
     * Uses exact, case-sensitive string equality; "apple_iphone" or "Phone" returns false.
     */
    fun isPadOrPhone(): Boolean {
        return deviceType == DEVICE_TYPE_PAD || deviceType == DEVICE_TYPE_PHONE
    }

    /**
     * Returns null when either offLineFindInfo or its encryptInfo is null.
     */
    fun getAlgorithmType(): String? {
        return this.offLineFindInfo?.encryptInfo?.algorithmType
    }

    fun getRootKeyIv(): String? {
        return this.offLineFindInfo?.encryptInfo?.rootKeyIv
    }

    /**
     * Every component is prefixed with a comma, so components a and b give ",a,b", while a null or
     * empty list gives "". Many fields are left out, which keeps this shorter than toString.
     */
    fun simpleString(): String {
        var componentStr = ""
        this.componentInfo?.forEach { componentStr = "$componentStr,${it.simpleString()}" }

        return "FDevice(fid='$fid', userId='$userId', status='$status'," +
            " fcsnStatus='$fcsnStatus', accessoryDeviceInfo='$accessoryDeviceInfo'," +
            " lostInfo=$lostInfo, wipeInfo=$wipeInfo, componentInfo=$componentStr, nameAndImage=${nameAndImage.simpleString()}, deviceStatus=${this.deviceStatus})"
    }

    /**
     * Compares all 27 constructor properties, and lists are compared element by element. Because
     * status is a var, changing it changes equality, so a device changed while stored in a HashSet
     * or used as a HashMap key can no longer be found there. Any new constructor property must be
     * added here and in hashCode together.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FDevice) return false

        if (fid != other.fid) return false
        if (deviceType != other.deviceType) return false
        if (userId != other.userId) return false
        if (status != other.status) return false
        if (fcsnStatus != other.fcsnStatus) return false
        if (lostInfo != other.lostInfo) return false
        if (wipeInfo != other.wipeInfo) return false
        if (supportCommand != other.supportCommand) return false
        if (componentInfo != other.componentInfo) return false
        if (isLocating != other.isLocating) return false
        if (supportSms != other.supportSms) return false
        if (nameAndImage != other.nameAndImage) return false
        if (deviceName != other.deviceName) return false
        if (sessionInfo != other.sessionInfo) return false
        if (findMyInfo != other.findMyInfo) return false
        if (deviceCategory != other.deviceCategory) return false
        if (isShareLocation != other.isShareLocation) return false
        if (offLineFindInfo != other.offLineFindInfo) return false
        if (showTrackingAlert != other.showTrackingAlert) return false
        if (findAccountRole != other.findAccountRole) return false
        if (eidGenerationStrategy != other.eidGenerationStrategy) return false
        if (accessoryDeviceInfo != other.accessoryDeviceInfo) return false
        if (showInPage != other.showInPage) return false
        if (appleDeviceInfo != other.appleDeviceInfo) return false
        if (deleteHistoryTime != other.deleteHistoryTime) return false
        if (trustLocationInfo != other.trustLocationInfo) return false
        if (separateNotifyInfo != other.separateNotifyInfo) return false

        return true
    }

    /**
     * Must hash exactly the properties equals compares so that equal devices share a hash. A null
     * property adds 0, and Int overflow simply wraps.
     */
    override fun hashCode(): Int {
        var result = fid.hashCode()
        result = 31 * result + deviceType.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + fcsnStatus.hashCode()
        result = 31 * result + (lostInfo?.hashCode() ?: 0)
        result = 31 * result + (wipeInfo?.hashCode() ?: 0)
        result = 31 * result + (supportCommand?.hashCode() ?: 0)
        result = 31 * result + (componentInfo?.hashCode() ?: 0)
        result = 31 * result + isLocating.hashCode()
        result = 31 * result + supportSms.hashCode()
        result = 31 * result + nameAndImage.hashCode()
        result = 31 * result + deviceName.hashCode()
        result = 31 * result + sessionInfo.hashCode()
        result = 31 * result + findMyInfo.hashCode()
        result = 31 * result + deviceCategory.hashCode()
        result = 31 * result + isShareLocation.hashCode()
        result = 31 * result + (offLineFindInfo?.hashCode() ?: 0)
        result = 31 * result + showTrackingAlert.hashCode()
        result = 31 * result + findAccountRole.hashCode()
        result = 31 * result + eidGenerationStrategy.hashCode()
        result = 31 * result + (accessoryDeviceInfo?.hashCode() ?: 0)
        result = 31 * result + (showInPage?.hashCode() ?: 0)
        result = 31 * result + (appleDeviceInfo?.hashCode() ?: 0)
        result = 31 * result + (deleteHistoryTime?.hashCode() ?: 0)
        result = 31 * result + (trustLocationInfo?.hashCode() ?: 0)
        result = 31 * result + (separateNotifyInfo?.hashCode() ?: 0)
        return result
    }

}

/**
 * A missing "phone" or "content" key gives "".
 */
fun String.toLostMessageContent(): LostMessageContent {
    return try {
        val json = JSONObject(this)
        LostMessageContent(
            phone = json.optString("phone", ""),
            content = json.optString("content", "")
        )
    } catch (e: Exception) {
        // Text that is not valid JSON, such as "abc", gives nulls rather than "", so callers can
        // tell a parse failure from missing keys.
        LostMessageContent(null, null)
    }
}
