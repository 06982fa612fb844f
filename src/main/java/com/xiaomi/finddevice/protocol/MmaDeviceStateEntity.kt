/*
 * Stores one accessory's state as a Room row keyed by its mac, with the device-detail list saved
 * through the Converters type converters.
 */
package com.xiaomi.finddevice.protocol

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

import com.xiaomi.finddevice.db.Converters
import com.xiaomi.finddevice.v2.fcsn.FcsnProvider

/**
 * Because mac is the primary key, each address has at most one row here, and a list column like
 * devices needs those converters.
 */
@Entity(tableName = "mma_device_state")
@TypeConverters(Converters::class)
data class MmaDeviceStateEntity(
    @ColumnInfo(name = "mac")
    @PrimaryKey val mac: String,
    @ColumnInfo(name = "device_type") val deviceType: String,
    @ColumnInfo(name = "model_name")  val modelName: String,
    @ColumnInfo(name = "sn") val sn: String,
    @ColumnInfo(name = "is_support_new_find") val isSupportNewFind: Boolean,
    @ColumnInfo(name = "devices") val devices:  List<FcsnProvider.AccessoryInfo.DeviceDetail>,
    @ColumnInfo(name = "fid") val fid: String,
    @ColumnInfo(name = "timestamps") val timestamps: Long
)
