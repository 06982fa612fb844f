package com.xiaomi.finddevice.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.xiaomi.finddevice.protocol.MmaDeviceStateEntity;

import java.util.List;

import annotation2.l_2;
import annotation2.m_2;

@Dao
public interface MmaDeviceStateDao {
    @Query("SELECT * FROM mma_device_state")
    @l_2
    List<MmaDeviceStateEntity> getAll();

    /**
     * REPLACE overwrites a row sharing the primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(@l_2 List<MmaDeviceStateEntity> list);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(@l_2 MmaDeviceStateEntity mmaDeviceStateEntity);

    /**
     * Removes every row in the table.
     */
    @Query("DELETE FROM mma_device_state")
    void deleteAll();

    @Query("DELETE FROM mma_device_state WHERE mac = :mac")
    void deleteByMac(@l_2 String mac);

    /**
     * LIMIT 1 picks one row if several share the mac; null when none.
     */
    @Query("SELECT * FROM mma_device_state WHERE mac = :mac LIMIT 1")
    @m_2
    MmaDeviceStateEntity getByMac(@l_2 String mac);

    /**
     * Null when no row has this fid.
     */
    @Query("SELECT * FROM mma_device_state WHERE fid = :fid LIMIT 1")
    @m_2
    MmaDeviceStateEntity getByFid(@l_2 String fid);
}
