/*
 * Defines one Room table row, near_device_entity, holding a nearby device's identity, status
 * flags, battery level, notification states, timing values, its own optional location, and a
 * nearby phone's location and address. Room maps each constructor parameter to the column named in
 * its ColumnInfo, so renaming a Kotlin property leaves the stored schema unchanged, while changing
 * a column name changes the table.
 */
package com.xiaomi.finddevice.protocol

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The primary key is unique_id, so no two rows can share that value. Only uniqueId, fid and
 * lyraDid are val; every other field is var, so callers can change a loaded row and write it back.
 * Nullable Kotlin types become nullable columns. nearPhoneAddressUpdateTime is the only parameter
 * with a default value, 0L.
 */
@Entity(tableName = "near_device_entity")
data class NearDeviceEntity(
    @PrimaryKey
    @ColumnInfo(name = "unique_id")
    val uniqueId: String,
    @ColumnInfo(name = "fid")
    val fid: String,
    @ColumnInfo(name = "lyra_device_id")
    val lyraDid: String?,
    @ColumnInfo(name = "deviceType")
    var deviceType: String,
    @ColumnInfo(name = "component_id")
    var componentId: String,
    @ColumnInfo(name = "last_update_time")
    var lastUpdateTime: Long,
    @ColumnInfo(name = "battery_level")
    var batteryLevel: Int,
    @ColumnInfo(name = "in_box")
    var isInbox: Boolean,
    @ColumnInfo(name = "is_wearing")
    var isWearing: Boolean,
    @ColumnInfo(name = "is_mma_connect")
    var isMmaConnected: Boolean,
    @ColumnInfo(name = "update_time_map")
    var updateTimeMap: String,
    @ColumnInfo(name = "lost_notify_status")
    var lostNotifyStatus: Int,
    @ColumnInfo(name = "online_notify_status")
    var onlineNotifyStatus: Int,
    @ColumnInfo(name = "last_report_time")
    var lastReportTime: Long,
    @ColumnInfo(name = "last_check_time")
    var lastCheckLostTime: Long,
    @ColumnInfo(name = "latitude")
    var latitude: Double?,
    @ColumnInfo(name = "longitude")
    var longitude: Double?,
    @ColumnInfo(name = "accuracy")
    var accuracy: Float?,
    @ColumnInfo(name = "coordinate_type")
    var coordinateType: String?,
    @ColumnInfo(name = "location_timestamp")
    var locationTimestamp: Long?,
    @ColumnInfo(name = "ios_app_running")
    var iosAppRunning: Boolean?,
    @ColumnInfo(name = "near_phone_area")
    var nearPhoneArea: String?,
    @ColumnInfo(name = "near_phone_in_china_main_land")
    var nearPhoneInChinaMainLand: Boolean,
    @ColumnInfo(name = "near_phone_longitude")
    var nearPhoneLongitude: Double,
    @ColumnInfo(name = "near_phone_latitude")
    var nearPhoneLatitude: Double,
    @ColumnInfo(name = "near_phone_accuracy")
    var nearPhoneAccuracy: Double,
    @ColumnInfo(name = "near_phone_coordinate_type")
    var nearPhoneCoordinateType: String?,
    @ColumnInfo(name = "near_phone_address")
    var nearPhoneAddress: String?,
    @ColumnInfo(name = "near_phone_address_component")
    var nearPhoneAddressComponent: String?,
    @ColumnInfo(name = "near_phone_address_update_time")
    var nearPhoneAddressUpdateTime: Long = 0L
)
