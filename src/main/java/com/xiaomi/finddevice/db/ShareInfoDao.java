/*
 * Room access to the share_info table, keyed by user_id for lookups, deletes and the
 * share-location flag. Writes replace conflicting rows, and every method blocks the calling
 * thread.
 */
package com.xiaomi.finddevice.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.TypeConverters;
import androidx.room.Update;

import com.xiaomi.finddevice.protocol.ShareInfo;

import java.util.List;

@Dao
@TypeConverters({Converters.class})
public interface ShareInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<ShareInfo> list);

    // Runs the same query as getAll, so both return identical lists.
    @Query("SELECT * FROM share_info")
    List<ShareInfo> getShares();

    @Query("DELETE FROM share_info WHERE user_id = :userId")
    void deleteByUserId(String userId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ShareInfo shareInfo);

    @Update
    void update(ShareInfo shareInfo);

    @Delete
    void delete(ShareInfo shareInfo);

    @Query("SELECT * FROM share_info")
    List<ShareInfo> getAll();

    @Query("SELECT COUNT(*) FROM share_info")
    int count();

    // Room expands the list into one bind argument per id. An empty list matches no rows.
    @Query("SELECT * FROM share_info WHERE user_id IN (:userIds)")
    List<ShareInfo> getByUserIds(List<String> userIds);

    @Query("DELETE FROM share_info")
    void deleteAll();

    // An unknown userId updates zero rows without any error.
    @Query("UPDATE share_info SET share_location_to_other = :shareLocationToOther WHERE user_id = :userId")
    void updateShareLocationToOther(String userId, String shareLocationToOther);

    // Returns null when no row has the userId. If several rows share it, the first one the cursor
    // reads is returned.
    @Query("SELECT * FROM share_info WHERE user_id = :userId")
    ShareInfo getByUserId(String userId);
}
