/*
 * Room access to the parts_eid table. Rows are written with REPLACE and removed either per entity
 * or for a whole fid, and every call blocks.
 */
package com.xiaomi.finddevice.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.TypeConverters;

import com.xiaomi.finddevice.protocol.PartsEidInfo;

import java.util.List;

@Dao
@TypeConverters({Converters.class})
public interface PartsEidDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<PartsEidInfo> list);

    // Each entity in the list is matched by its primary key only.
    @Delete
    void deleteParts(List<PartsEidInfo> list);

    @Query("SELECT * FROM parts_eid")
    List<PartsEidInfo> getAll();

    @Query("DELETE FROM parts_eid WHERE fid = :fid")
    void deleteByFid(String fid);
}
