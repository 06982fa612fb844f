package com.xiaomi.finddevice.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.TypeConverters;

import com.xiaomi.finddevice.protocol.ObserverMissionDBInfo;

import java.util.List;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import annotation2.l_2;
import annotation2.m_2;

@Dao
@TypeConverters({Converters.class})
public interface ObserverMissionDao {
    // Suspending batch insert; the implementation wraps it in one transaction.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @m_2
    Object insertAllSuspend(@l_2 List<ObserverMissionDBInfo> list, @l_2 Continuation<? super Unit> logger);

    // Blocking single insert, replacing any row with the same mission_id.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert2(@l_2 ObserverMissionDBInfo observerMissionDBInfo);

    // A null id matches nothing.
    @Query("DELETE FROM observer_mission_info WHERE mission_id = :id")
    void deleteById(@l_2 String id);

    @Query("SELECT * FROM observer_mission_info")
    @l_2
    List<ObserverMissionDBInfo> getAll();
}
