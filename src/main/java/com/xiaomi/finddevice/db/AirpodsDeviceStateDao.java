package com.xiaomi.finddevice.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.xiaomi.finddevice.protocol.AirpodsDeviceStateEntity;

import java.util.List;

import annotation2.l_2;
import annotation2.m_2;

@Dao
public interface AirpodsDeviceStateDao {
    @Query("SELECT * FROM airpods_device_state")
    @l_2
    List<AirpodsDeviceStateEntity> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(@l_2 List<AirpodsDeviceStateEntity> list);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(@l_2 AirpodsDeviceStateEntity airpodsDeviceStateEntity);

    /**
     * Clears the whole table, not one device.
     */
    @Query("DELETE FROM airpods_device_state")
    void deleteAll();

    @Query("DELETE FROM airpods_device_state WHERE mac = :mac")
    void deleteByMac(@l_2 String mac);

    /**
     * LIMIT 1 returns an arbitrary match if several rows share a mac; null when none matches.
     */
    @Query("SELECT * FROM airpods_device_state WHERE mac = :mac LIMIT 1")
    @m_2
    AirpodsDeviceStateEntity getByMac(@l_2 String mac);

    /**
     * Same as getByMac but keyed on fid; null when no row has it.
     */
    @Query("SELECT * FROM airpods_device_state WHERE fid = :fid LIMIT 1")
    @m_2
    AirpodsDeviceStateEntity getByFid(@l_2 String fid);
}
