package com.xiaomi.finddevice.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.TypeConverters;

import com.xiaomi.finddevice.protocol.FamilyInfo;

import java.util.List;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import annotation2.l_2;
import annotation2.m_2;

@Dao
@TypeConverters({Converters.class})
public interface FamilyInfoDao {
    // Suspending insert; rows with an existing key are replaced whole.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @m_2
    Object insertAll(@l_2 List<FamilyInfo> list, @l_2 Continuation<? super Unit> logger);

    // Blocking read of every stored row.
    @Query("SELECT * FROM family_info")
    @l_2
    List<FamilyInfo> getAll();
}
