/*
 * Defines how Room stores one row of the "devices" table, with each property mapped to the column
 * named in its annotation. Nested objects, the component list and the trust-location map are not
 * plain column types, so Room stores and reads them through the Converters class declared on the
 * entity. Only separateNotifyInfo has a default of null, so every other value must be passed when
 * building an entity.
 */
package com.xiaomi.finddevice.protocol

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.TypeConverters
import com.xiaomi.finddevice.db.Converters

/**
 * The key spans both fid and user_id, so one fid can appear once for each user, and two rows clash
 * only when both values match. Column names mix snake_case and camelCase and become the schema, so
 * renaming one changes the stored table.
 */
@Entity(tableName = "devices", primaryKeys = ["fid", "user_id"])
@TypeConverters(Converters::class)
data class FDeviceEntity(
    @ColumnInfo(name = "fid")
    val fid: String,

    @ColumnInfo(name = "user_id")
    val userId: String,

    @ColumnInfo(name = "device_type")
    val deviceType: String,

    @ColumnInfo(name = "device_category")
    val deviceCategory: String,

    @ColumnInfo(name = "status")
    val status: String,

    @ColumnInfo(name = "lost_info")
    val lostInfo: LostModeInfo?,

    @ColumnInfo(name = "wipe_info")
    val wipeInfo: WipeInfo?,

    @ColumnInfo(name = "component_info")
    val componentInfo: List<ComponentInfo>?,

    @ColumnInfo(name = "is_locating")
    val isLocating: Boolean,

    @ColumnInfo(name = "support_sms")
    val supportSms: Boolean,

    @ColumnInfo(name = "nameAndImage")
    val nameAndImage: String,

    @ColumnInfo(name = "deviceName")
    val deviceName: String,

    @ColumnInfo(name = "findMyInfo")
    val findMyInfo: FindMyInfo?,

    @ColumnInfo(name = "share_location")
    val isShareLocation: Boolean,

    @ColumnInfo(name = "offline_findInfo")
    val offLineFindInfo: OfflineFindInfo?,

    @ColumnInfo(name = "show_tracking_alert")
    val showTrackingAlert: Boolean,

    @ColumnInfo(name = "find_accountRole")
    val findAccountRole: Boolean,

    @ColumnInfo(name = "eid_generation_strategy")
    val eidGenerationStrategy: String,

    @ColumnInfo(name = "accessory_deviceInfo")
    val accessoryDeviceInfo: AccessoryDeviceInfo?,

    @ColumnInfo(name = "delete_history_time")
    val deleteHistoryTime: Long?,

    @ColumnInfo(name = "should_show_in_page")
    val showInPage: String?,

    @ColumnInfo(name = "trust_location_info")
    val trustLocationInfo: Map<String, TrustLocationInfo>?,

    @ColumnInfo(name = "apple_device_info")
    val appleDeviceInfo: AppleDeviceInfo?,

    @ColumnInfo(name = "separate_notify_info")
    val separateNotifyInfo: SeparateNotifyInfo? = null,
)
