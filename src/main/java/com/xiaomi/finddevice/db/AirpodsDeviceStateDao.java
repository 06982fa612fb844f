/*
 * Room queries for the airpods_device_state table, with rows found or deleted by their mac or fid
 * column. Both inserts use REPLACE, so a row that clashes with a stored key overwrites it instead
 * of failing. None of the methods suspend, so each one blocks the calling thread.
 */
package com.xiaomi.finddevice.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.xiaomi.finddevice.protocol.AirpodsDeviceStateEntity;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Dao
public interface AirpodsDeviceStateDao {
    @Query("SELECT * FROM airpods_device_state")
    @NotNull
    List<AirpodsDeviceStateEntity> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(@NotNull List<AirpodsDeviceStateEntity> list);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(@NotNull AirpodsDeviceStateEntity airpodsDeviceStateEntity);

    @Query("DELETE FROM airpods_device_state")
    void deleteAll();

    @Query("DELETE FROM airpods_device_state WHERE mac = :mac")
    void deleteByMac(@NotNull String mac);

    /**
     * If several rows share a mac, LIMIT 1 returns whichever one SQLite reads first, since there
     * is no ORDER BY. It returns null when no row matches.
     */
    @Query("SELECT * FROM airpods_device_state WHERE mac = :mac LIMIT 1")
    @Nullable
    AirpodsDeviceStateEntity getByMac(@NotNull String mac);

    /**
     * Same single-row rule as getByMac, applied to the fid column.
     */
    @Query("SELECT * FROM airpods_device_state WHERE fid = :fid LIMIT 1")
    @Nullable
    AirpodsDeviceStateEntity getByFid(@NotNull String fid);
}
