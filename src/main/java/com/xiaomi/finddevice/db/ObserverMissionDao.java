/*
 * Room access to the observer_mission_info table. The event list is stored through Converters.
 * insertAllSuspend is a suspend function, while the other methods block.
 */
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Dao
@TypeConverters({Converters.class})
public interface ObserverMissionDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Nullable
    Object insertAllSuspend(@NotNull List<ObserverMissionDBInfo> list, @NotNull Continuation<? super Unit> logger);

    // Single-row, blocking counterpart of insertAllSuspend, also replacing any conflicting row.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert2(@NotNull ObserverMissionDBInfo observerMissionDBInfo);

    @Query("DELETE FROM observer_mission_info WHERE mission_id = :id")
    void deleteById(@NotNull String id);

    @Query("SELECT * FROM observer_mission_info")
    @NotNull
    List<ObserverMissionDBInfo> getAll();
}
