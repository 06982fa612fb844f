/*
 * Room access to the family_info table. insertAll is a suspend function that replaces conflicting
 * rows, while getAll blocks the calling thread.
 */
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Dao
@TypeConverters({Converters.class})
public interface FamilyInfoDao {
    // The whole list is written in one call. A row that conflicts on a key is replaced, not
    // rejected.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Nullable
    Object insertAll(@NotNull List<FamilyInfo> list, @NotNull Continuation<? super Unit> logger);

    @Query("SELECT * FROM family_info")
    @NotNull
    List<FamilyInfo> getAll();
}
