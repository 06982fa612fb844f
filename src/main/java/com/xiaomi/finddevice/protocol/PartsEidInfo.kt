/*
 * Room entity for one row of the parts_eid table, with each property stored under its @ColumnInfo
 * column name.
 */
package com.xiaomi.finddevice.protocol

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * eid is the only primary key, so each eid maps to at most one row.
 */
@Entity(tableName = "parts_eid")
data class PartsEidInfo(
    @ColumnInfo(name = "fid") val fid: String,
    @ColumnInfo(name = "componentId") val componentId: String,
    @ColumnInfo(name = "is_online") val isOnline: Boolean,
    @ColumnInfo(name = "seqno") val seqno: Long,
    @ColumnInfo(name = "e_priKey") val ePriKey: String,
    @ColumnInfo(name = "e_priKey_key_str") val ePriKeyKeyStr: String,
    @PrimaryKey @ColumnInfo(name = "eid") val eid: String
)
