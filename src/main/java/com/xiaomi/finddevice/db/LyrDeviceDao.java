/*
 * Room access to the lyr_devices table, keyed by lyr_device_id for single-row lookup and deletion.
 * Every method blocks the calling thread.
 */
package com.xiaomi.finddevice.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.xiaomi.finddevice.protocol.LyrDeviceEntity;

import java.util.List;

@Dao
public interface LyrDeviceDao {
    @Query("SELECT * FROM lyr_devices")
    List<LyrDeviceEntity> getAllDevices();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<LyrDeviceEntity> list);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(LyrDeviceEntity lyrDeviceEntity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(LyrDeviceEntity lyrDeviceEntity);

    @Query("DELETE FROM lyr_devices WHERE lyr_device_id = :deviceId")
    void deleteById(String deviceId);

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM lyr_devices WHERE lyr_device_id = :deviceId")
    LyrDeviceEntity getById(String deviceId);

    @Query("DELETE FROM lyr_devices")
    void deleteAll();

    @Query("SELECT COUNT(*) FROM lyr_devices")
    int count();
}
