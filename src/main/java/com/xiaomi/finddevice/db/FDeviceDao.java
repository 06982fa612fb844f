package com.xiaomi.finddevice.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.TypeConverters;
import androidx.room.Update;

import com.xiaomi.finddevice.protocol.ComponentInfo;
import com.xiaomi.finddevice.protocol.FDeviceEntity;

import java.util.List;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import annotation2.l_2;
import annotation2.m_2;

@Dao
@TypeConverters({Converters.class})
public interface FDeviceDao {
    // Methods taking a Continuation suspend and return their result through it rather than the
    // declared Object.
    @Query("DELETE FROM devices")
    @m_2
    Object deleteAll(@l_2 Continuation<? super Unit> logger);

    @Query("DELETE FROM devices WHERE fid = :fid")
    @m_2
    Object deleteByFid(@l_2 String fid, @l_2 Continuation<? super Unit> logger);

    @Delete
    @m_2
    Object deleteDevice(@l_2 FDeviceEntity fDeviceEntity, @l_2 Continuation<? super Unit> logger);

    @Query("SELECT COUNT(*) FROM devices")
    @m_2
    Object count(@l_2 Continuation<? super Integer> logger);

    @Query("SELECT * FROM devices")
    @m_2
    Object getAllDevices(@l_2 Continuation<? super List<FDeviceEntity>> logger);

    @Query("SELECT * FROM devices WHERE fid = :fid")
    @m_2
    Object getDeviceByFid(@l_2 String fid, @l_2 Continuation<? super FDeviceEntity> logger);

    @Query("SELECT * FROM devices WHERE user_id = :userId")
    @m_2
    Object getDevicesByUserId(@l_2 String userId, @l_2 Continuation<? super List<FDeviceEntity>> logger);

    // Page membership is matched on the exact text 'Device'; any other spelling or case is
    // excluded.
    @Query("SELECT * FROM devices WHERE should_show_in_page = 'Device'")
    @m_2
    Object getDevicesOnDevicePage(@l_2 Continuation<? super List<FDeviceEntity>> logger);

    // Only rows whose should_show_in_page is exactly 'Thing'.
    @Query("SELECT * FROM devices WHERE should_show_in_page = 'Thing'")
    @m_2
    Object getThings(@l_2 Continuation<? super List<FDeviceEntity>> logger);

    @Query("SELECT * FROM devices WHERE should_show_in_page = 'Thing' AND fid = :fid")
    @m_2
    Object getThingByFid(@l_2 String fid, @l_2 Continuation<? super FDeviceEntity> logger);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @m_2
    Object insertDevice(@l_2 FDeviceEntity fDeviceEntity, @l_2 Continuation<? super Unit> logger);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @m_2
    Object insertDevices(@l_2 List<FDeviceEntity> list, @l_2 Continuation<? super Unit> logger);

    // Update matches rows by primary key; an entity with no stored row changes nothing.
    @Update
    @Transaction
    @m_2
    Object updateDevice(@l_2 FDeviceEntity fDeviceEntity, @l_2 Continuation<? super Unit> logger);

    @Query("UPDATE devices SET status = :status WHERE fid = :fid")
    @m_2
    Object updateStatus(@l_2 String fid, @l_2 String status, @l_2 Continuation<? super Unit> logger);

    // Blocking variant of getAllDevices, so it must not run on a thread that cannot block.
    @Query("SELECT * FROM devices")
    @l_2
    List<FDeviceEntity> getAllDevicesSync();

    @Query("SELECT * FROM devices WHERE user_id = :userId")
    @l_2
    List<FDeviceEntity> getDevicesByUserIdSync(@l_2 String userId);

    // The list is stored through Converters, the same column updateComponentInfo writes as raw
    // text, so both must agree on the format.
    @Query("UPDATE devices SET component_info = :componentInfo WHERE fid = :fid")
    void updateComponents(@l_2 String fid, @m_2 List<ComponentInfo> componentInfo);

    @Query("UPDATE devices SET component_info = :componentInfo WHERE fid = :fid")
    @m_2
    Object updateComponentInfo(@l_2 String fid, @m_2 String componentInfo, @l_2 Continuation<? super Unit> logger);

    @Query("UPDATE devices SET is_locating = :isLocating WHERE fid = :fid")
    @m_2
    Object updateLocating(@l_2 String fid, boolean isLocating, @l_2 Continuation<? super Unit> logger);

    @Query("UPDATE devices SET lost_info = :lostInfo WHERE fid = :fid")
    @m_2
    Object updateLostInfo(@l_2 String fid, @m_2 String lostInfo, @l_2 Continuation<? super Unit> logger);

    @Query("UPDATE devices SET offline_findInfo = :offlineFindInfo WHERE fid = :fid")
    @m_2
    Object updateOfflineFindInfo(@l_2 String fid, @l_2 String offlineFindInfo, @l_2 Continuation<? super Unit> logger);

    @Query("UPDATE devices SET trust_location_info = :trustLocationInfo WHERE fid = :fid")
    @m_2
    Object updateTrustLocationInfo(@l_2 String fid, @m_2 String trustLocationInfo, @l_2 Continuation<? super Unit> logger);
}
