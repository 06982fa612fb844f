/*
 * Room table row holding a paired earbud device's model, serial, find support and sub-device list,
 * keyed by MAC.
 */
package com.xiaomi.finddevice.protocol

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

import com.xiaomi.finddevice.db.Converters
import com.xiaomi.finddevice.v2.fcsn.FcsnProvider

/**
 * The Converters type converter lets Room store the devices list in one column. The mac primary
 * key allows one row per address.
 */
@Entity(tableName = "airpods_device_state")
@TypeConverters(Converters::class)
data class AirpodsDeviceStateEntity(
    @PrimaryKey
    @ColumnInfo(name = "mac") val mac: String,
    @ColumnInfo(name = "device_type") val deviceType: String,
    @ColumnInfo(name = "model_name") val modelName: String,
    @ColumnInfo(name = "sn") val sn: String,
    @ColumnInfo(name = "is_support_new_find") val isSupportNewFind: Boolean,
    @ColumnInfo(name = "devices") val devices: List<FcsnProvider.AccessoryInfo.DeviceDetail>,
    @ColumnInfo(name = "fid") val fid: String,
    @ColumnInfo(name = "timestamps") val timestamps: Long
)
