/*
 * Holds nearby-device rows in near_device_entity and tracks what has been reported. getUnreported
 * selects rows changed since the last report. updateReportTime then stamps every row, so the two
 * are meant to be called as a pair.
 */
package com.xiaomi.finddevice.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.xiaomi.finddevice.protocol.NearDeviceEntity;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@Dao
public interface NearDeviceDao {
    @Query("SELECT * FROM near_device_entity")
    @NotNull
    List<NearDeviceEntity> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(@NotNull List<NearDeviceEntity> list);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(@NotNull NearDeviceEntity nearDeviceEntity);

    /**
     * For example, last_update_time 500 with last_report_time 400 is returned. A row with
     * last_report_time 0 counts as never reported and is returned regardless of its update time.
     */
    @Query("SELECT * FROM near_device_entity WHERE last_update_time > last_report_time OR last_report_time = 0")
    @NotNull
    List<NearDeviceEntity> getUnreported();

    /**
     * There is no WHERE clause, so every row is stamped, including rows inserted after
     * getUnreported ran.
     */
    @Query("UPDATE near_device_entity SET last_report_time = :reportTime")
    void updateReportTime(long reportTime);

    @Query("DELETE FROM near_device_entity")
    void deleteAll();

    @Query("DELETE FROM near_device_entity WHERE unique_id = :id")
    void deleteById(@NotNull String id);
}
