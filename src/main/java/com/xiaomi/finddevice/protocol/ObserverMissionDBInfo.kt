/*
 * Defines the Room table row for an observer mission, keyed by the unique mission_id column.
 */
package com.xiaomi.finddevice.protocol

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "observer_mission_info")
data class ObserverMissionDBInfo(
    @PrimaryKey @ColumnInfo(name = "mission_id") val id: String,
    @ColumnInfo(name = "task_class_name") val taskClassName: String,
    @ColumnInfo(name = "data_json") val dataJson: String,
    @ColumnInfo(name = "is_one_time") val isOneTime: Boolean,
    @ColumnInfo(name = "event_list") val eventList: List<Int>
)
