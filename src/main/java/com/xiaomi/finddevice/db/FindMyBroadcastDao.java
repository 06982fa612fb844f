/*
 * Room data-access interface for the find_my_broadcast table. It inserts, replaces and updates
 * broadcast rows, looks them up by fid, eid, source eid, CRC8 or location, counts location-quota
 * rows, and deletes rows by raw data, fid or age. Many lookups are limited to business_type 514
 * and sorted newest first by last_update_time. The reported column is a bit field: bit value 1 and
 * bit value 2 are two separate report flags, which the two unreported queries test and
 * markReported sets.
 */
package com.xiaomi.finddevice.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.xiaomi.finddevice.protocol.FindMyBroadcast;

import java.util.List;

@Dao
public interface FindMyBroadcastDao {

    // 插入数据
    @Insert
    long insert(FindMyBroadcast broadcast);

    // 插入或替换
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertOrReplace(FindMyBroadcast broadcast);

    // 更新数据
    @Update(onConflict = OnConflictStrategy.REPLACE)
    int update(FindMyBroadcast broadcast);

    // 批量更新
    @Update(onConflict = OnConflictStrategy.REPLACE)
    int updateAll(List<FindMyBroadcast> list);

    // 获取某个 fid 最新的一条记录，按时间倒序，取第一条
    @Query("SELECT * FROM find_my_broadcast WHERE fid = :fid ORDER BY last_update_time DESC LIMIT 1")
    FindMyBroadcast getLatestByFid(String fid);

    // 根据 EID 查询，按时间倒序
    @Query("SELECT * FROM find_my_broadcast WHERE eid = :eid  AND business_type = 514 ORDER BY last_update_time DESC")
    List<FindMyBroadcast> getByEid(String eid);

    // 根据 fid 删除所有记录
    @Query("DELETE FROM find_my_broadcast WHERE fid = :fid")
    int deleteByFid(String fid);

    // 检查 EID 是否存在
    @Query("SELECT COUNT(*) > 0 FROM find_my_broadcast WHERE eid = :eid ")
    boolean existsByEid(String eid);

    /**
     * 获取指定 source-eid 在某个时间之后的数据（业务类型 514）
     * @param sourceId 来源 EID
     * @param time 时间戳
     * @return 按时间降序排列的广播列表
     */
    @Query("SELECT * FROM find_my_broadcast WHERE source_eid = :sourceId  AND last_update_time > :time AND business_type = 514 ORDER BY last_update_time DESC")
    List<FindMyBroadcast> getBySourceSince(String sourceId, long time);

    /**
     * Same filter as getBySourceSince but with no time bound, so it returns every 514 row for the
     * source, newest first.
     */
    @Query("SELECT * FROM find_my_broadcast WHERE source_eid = :sourceId  AND business_type = 514 ORDER BY last_update_time DESC")
    List<FindMyBroadcast> getBySourceEid(String sourceId);

    /**
     * Matches on one byte, so rows for different eids can share the same CRC8 value and all of
     * them come back.
     */
    @Query("SELECT * FROM find_my_broadcast WHERE current_eid_crc8 = :currentCrc8  AND business_type = 514 ORDER BY last_update_time DESC")
    List<FindMyBroadcast> getByCrc8(byte currentCrc8);

    /**
     * Unlike the other source queries this sorts ascending, so the first element is the oldest row
     * at that location.
     */
    @Query("SELECT * FROM find_my_broadcast WHERE source_eid = :sourceId  AND business_type = 514  AND location_id = :locationId  ORDER BY last_update_time ASC")
    List<FindMyBroadcast> getBySourceAndLocation(String sourceId, int locationId);

    /**
     * Matches the hex string exactly and returns the number of rows removed, 0 when none match.
     */
    @Query("DELETE FROM find_my_broadcast WHERE raw_data_hex = :rawDataHex")
    int deleteByRawDataHex(String rawDataHex);

    // 查询某段时间之后的数据
    @Query("SELECT * FROM find_my_broadcast WHERE last_update_time > :timestamp ORDER BY last_update_time DESC")
    List<FindMyBroadcast> getRecentSince(long timestamp);

    /**
     * Same time filter as getRecentSince but with no ORDER BY, so the row order is not defined by
     * the query.
     */
    @Query("SELECT * FROM find_my_broadcast WHERE last_update_time > :since")
    List<FindMyBroadcast> getUpdatedSince(long since);

    /**
     * In SQLite, & binds tighter than =, so this tests bit 1 alone: reported 2 gives 2 & 1 = 0 and
     * is selected, while reported 3 is skipped.
     */
    @Query("SELECT * FROM find_my_broadcast WHERE reported & 1 = 0 AND business_type = 514 AND track_trust = 0 AND source_eid IS NOT NULL AND source_eid != '' AND source_eid != 'ERROR_SOURCE_EID'")
    List<FindMyBroadcast> getUnreportedTrackable();

    /**
     * Tests bit value 2 instead: reported 1 gives 1 & 2 = 0 and is selected, reported 2 or 3 is
     * skipped.
     */
    @Query("SELECT * FROM find_my_broadcast WHERE reported & 2 = 0 AND business_type = 514 AND coordinate_type IS NOT NULL")
    List<FindMyBroadcast> getUnreportedCoordinateBroadcasts();

    /**
     * Sets bit 1 of reported and keeps bit 2 as it is.
     */
    @Query("UPDATE find_my_broadcast SET reported = reported | 1, last_update_time = :updateTime WHERE business_type = :businessType")
    int markReported(int businessType, long updateTime);

    // 查询 eid 是否有 coordinate_type 不为 null 的数据
    @Query("SELECT COUNT(*) > 0 FROM find_my_broadcast WHERE eid = :eid AND coordinate_type IS NOT NULL")
    boolean hasCoordinate(String eid);

    // 查询 fid 与 componentId 对应、lastTime 之后且 mac 不为空的最新一条记录
    @Query("SELECT * FROM find_my_broadcast WHERE fid = :fid AND component_id = :componentId AND last_update_time > :lastTime AND mac IS NOT NULL AND mac != '' ORDER BY last_update_time DESC LIMIT 1")
    FindMyBroadcast getLatestByFidAndComponent(String fid, String componentId, long lastTime);

    // 已定位次数
    @Query("SELECT COUNT(*) FROM find_my_broadcast WHERE eid = :eid AND location_quota = 1 AND location_time > :since")
    int countLocationQuotaByEid(String eid, long since);

    /**
     * Counts location_quota rows across all eids, using the same strict after-since rule as
     * countLocationQuotaByEid.
     */
    @Query("SELECT COUNT(*) FROM find_my_broadcast WHERE location_quota = 1 AND location_time > :since")
    int countLocationQuota(long since);

    /**
     * The comparison is strict, so a row whose last_update_time equals threshold is kept.
     */
    @Query("DELETE FROM find_my_broadcast WHERE last_update_time < :threshold")
    void deleteOlderThan(long threshold);

}
