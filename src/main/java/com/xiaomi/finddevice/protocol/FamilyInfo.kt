/*
 * Room entity for one row of the family_info table: a family member with a nickname, an optional
 * icon, location-sharing settings in each direction and a last known position (time, coordinates,
 * address, accuracy, address components).
 */
package com.xiaomi.finddevice.protocol

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * user_id is the primary key, so the table holds at most one row per user; every column except
 * user_id and nickname may be null.
 */
@Entity(tableName = "family_info")
data class FamilyInfo(
    @PrimaryKey
    @ColumnInfo(name = "user_id")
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
    val addressComponent: String?
)
