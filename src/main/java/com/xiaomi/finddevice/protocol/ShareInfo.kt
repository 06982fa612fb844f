/*
 * Room entity for table share_info, with one row per user keyed by user_id. Each row holds the
 * user's nickname and icon, the two share-location settings as strings, and the last known
 * position: time, coordinates, accuracy, address, address component and a location list stored as
 * a string.
 */
package com.xiaomi.finddevice.protocol

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The table uses the ColumnInfo names, not the property names, and infoTime and addressComponent
 * keep their camel case there.
 */
@Entity(tableName = "share_info")
//共享查找
data class ShareInfo(
    @ColumnInfo(name = "user_id")
    @PrimaryKey
    val userId: String,

    @ColumnInfo(name = "nickname")
    val nickname: String,

    @ColumnInfo(name = "icon_url")
    val icon: String?,

    @ColumnInfo(name = "share_location_to_other")
    val shareLocationToOther: String?,

    @ColumnInfo(name = "share_location_from_other")
    val shareLocationFromOther: String?,

    @ColumnInfo(name = "infoTime")
    val infoTime: Long?,

    @ColumnInfo(name = "latitude")
    val latitude: Double?,

    @ColumnInfo(name = "longitude")
    val longitude: Double?,

    @ColumnInfo(name = "address")
    val address: String?,

    @ColumnInfo(name = "accuracy")
    val accuracy: String?,

    @ColumnInfo(name = "addressComponent")
    val addressComponent: String?,

    @ColumnInfo(name = "location_list")
    val locationList: String?,
);
