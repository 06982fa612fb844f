/*
 * Room access to the mma_device_state table, with single rows found or deleted by mac or fid.
 * Inserts overwrite conflicting rows through REPLACE, and every method blocks the calling thread.
 */
package com.xiaomi.finddevice.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.xiaomi.finddevice.protocol.MmaDeviceStateEntity;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Dao
public interface MmaDeviceStateDao {
    @Query("SELECT * FROM mma_device_state")
    @NotNull
    List<MmaDeviceStateEntity> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(@NotNull List<MmaDeviceStateEntity> list);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(@NotNull MmaDeviceStateEntity mmaDeviceStateEntity);

    @Query("DELETE FROM mma_device_state")
    void deleteAll();

    @Query("DELETE FROM mma_device_state WHERE mac = :mac")
    void deleteByMac(@NotNull String mac);

    /**
     * Without ORDER BY, LIMIT 1 returns whichever matching row SQLite reads first, or null when
     * none match.
     */
    @Query("SELECT * FROM mma_device_state WHERE mac = :mac LIMIT 1")
    @Nullable
    MmaDeviceStateEntity getByMac(@NotNull String mac);

    @Query("SELECT * FROM mma_device_state WHERE fid = :fid LIMIT 1")
    @Nullable
    MmaDeviceStateEntity getByFid(@NotNull String fid);
}
