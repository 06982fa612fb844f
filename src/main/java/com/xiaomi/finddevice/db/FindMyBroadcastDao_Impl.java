/*
 * Stores and reads FindMyBroadcast rows in the find_my_broadcast table through Room, using one
 * RoomDatabase for every call. Writes go through three entity adapters or four shared statements.
 * The adapters are an insert that aborts on conflict, an insert that replaces, and an update by
 * id. The shared statements are three deletes and one update. Each write runs inside its own
 * transaction, so a failure rolls back. Reads bind their arguments to a pooled RoomSQLiteQuery,
 * look up each column index by name, and copy each row into a new FindMyBroadcast through a
 * 29-argument constructor; finally blocks close the cursor and release the query. The reported
 * column works as a bit set: markReported sets its 1 bit and restamps last_update_time, which
 * changes what the unreported queries and the time-window queries return afterwards.
 */
package com.xiaomi.finddevice.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.xiaomi.finddevice.protocol.FindMyBroadcast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements FindMyBroadcastDao with blocking calls only. Each method first asserts it is not
 * inside a suspending Room transaction. Room's query and transaction calls also refuse the main
 * thread unless the database was built to allow main-thread queries, so callers run these methods
 * on a worker thread.
 */
public final class FindMyBroadcastDao_Impl implements FindMyBroadcastDao {
  /**
   * Database that every adapter and statement below is bound to; each transaction here begins and
   * ends on it, and the final field never changes after construction.
   */
  public final RoomDatabase __db;

  /**
   * Used only by insert. Its INSERT OR ABORT makes a row that breaks a primary-key or uniqueness
   * constraint throw, leaving the stored row untouched.
   */
  public final EntityInsertionAdapter<FindMyBroadcast> __insertionAdapterOfFindMyBroadcast;

  /**
   * Used only by insertOrReplace. It writes the same 29 columns as the abort adapter, but a
   * conflicting row is deleted and the new one written in its place.
   */
  public final EntityInsertionAdapter<FindMyBroadcast> __insertionAdapterOfOrReplaceAsFindMyBroadcast;

  /**
   * Used by update and updateAll. It finds the target row by its id and rewrites all 29 columns,
   * the id included.
   */
  public final EntityDeletionOrUpdateAdapter<FindMyBroadcast> __updateAdapterOfFindMyBroadcast;

  /**
   * Each SharedSQLiteStatement wraps one fixed SQL string with placeholders. acquire hands out a
   * compiled statement, and a matching release in a finally block returns it so the next caller
   * can reuse it instead of compiling again.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  /**
   * Shared by every markReported call. Its SQL binds the timestamp first and the business type
   * second, which is the reverse of the method's parameter order.
   */
  public final SharedSQLiteStatement __preparedStmtOfMarkReported;

  /**
   * Backs deleteByFid. The fid is compared with =, so a null fid deletes nothing.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteByFid;

  /**
   * Backs deleteByRawDataHex, with the same exact-match rule applied to raw_data_hex.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteByRawDataHex;

  /**
   * Only builds the adapter and statement objects and gives them their SQL text. No SQL runs in
   * the constructor; Room compiles each statement when it is first acquired.
   */
  public FindMyBroadcastDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFindMyBroadcast = new EntityInsertionAdapter<FindMyBroadcast>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Lists the columns in the order that bind fills placeholders 1 to 29. Adding, removing or
        // reordering a column means changing this list, the bind indices, the other two adapters
        // and every reader's constructor call together; otherwise values land in the wrong columns
        // without any error.
        return "INSERT OR ABORT INTO `find_my_broadcast` (`id`,`business_type`,`fid`,`protocol_version`,`component_info`,`eid`,`rssi`,`last_update_time`,`mac`,`component_id`,`tenth_byte`,`latitude`,`longitude`,`accuracy`,`coordinate_type`,`location_time`,`location_quota`,`raw_data_hex`,`reported`,`source_eid`,`previous_eid_crc8`,`current_eid_crc8`,`location_id`,`distance_from_previous`,`adv_tracking`,`track_trust`,`location_basis`,`sdk_response_code`,`location_real_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies one entity into the 29 placeholders. Wrapper-typed fields are checked for null and
      // sent to bindNull, because passing a null Long or Integer straight to bindLong would unbox
      // it and throw NullPointerException. Primitive fields are bound directly.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FindMyBroadcast entity) {
        // A null id is written as SQL NULL in the id column. The value that insert returns is the
        // rowid SQLite reports for the new row, not this field.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        // business_type and protocol_version are primitives on the entity, so this path never
        // writes NULL into them.
        statement.bindLong(2, entity.getBusinessType());
        if (entity.getFid() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getFid());
        }
        statement.bindLong(4, entity.getProtocolVersion());
        // component_info, eid and mac are Strings bound as text. A null becomes SQL NULL, which
        // equality queries such as existsByEid or getByEid can then never match.
        if (entity.getComponentInfo() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getComponentInfo());
        }
        if (entity.getEid() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getEid());
        }
        // rssi, component_id, tenth_byte, location_quota and sdk_response_code are Integer
        // wrappers. Each can therefore be NULL in the table, and the readers rebuild NULL as null
        // rather than 0.
        if (entity.getRssi() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getRssi());
        }
        if (entity.getLastUpdateTime() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getLastUpdateTime());
        }
        if (entity.getMac() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getMac());
        }
        if (entity.getComponentId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getComponentId());
        }
        if (entity.getTenthByte() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getTenthByte());
        }
        // Latitude and longitude are primitive doubles and are always written, so a row with no
        // location still stores numbers here. hasCoordinate and getUnreportedCoordinateBroadcasts
        // tell rows with coordinates apart by coordinate_type IS NOT NULL, not by these two
        // columns.
        statement.bindDouble(12, entity.getLatitude());
        statement.bindDouble(13, entity.getLongitude());
        if (entity.getAccuracy() == null) {
          statement.bindNull(14);
        } else {
          // accuracy is a Float on the entity and is widened to double for binding; the readers
          // narrow it back with getFloat.
          statement.bindDouble(14, entity.getAccuracy());
        }
        if (entity.getCoordinateType() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getCoordinateType());
        }
        // location_time is a nullable Long. A NULL here keeps the row out of countLocationQuota
        // and countLocationQuotaByEid, whatever its location_quota.
        if (entity.getLocationTime() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getLocationTime());
        }
        if (entity.getLocationQuota() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getLocationQuota());
        }
        // raw_data_hex is the key used by deleteByRawDataHex. A row written with it NULL can never
        // be removed by that method, since = never matches NULL.
        if (entity.getRawDataHex() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getRawDataHex());
        }
        // reported is written exactly as the entity holds it, so insert and update can set or
        // clear any bit. In this class, only these entity writes can set the 2 bit; no statement
        // sets it on its own.
        statement.bindLong(19, entity.getReported());
        // source_eid may be NULL. Such rows never match getBySourceEid, getBySourceAndLocation,
        // getBySourceSince or getUnreportedTrackable.
        if (entity.getSourceEid() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getSourceEid());
        }
        // The two CRC8 values are bytes, and bindLong sign-extends them. For example, a byte with
        // bits 0xC8 is stored as -56, not 200. getByCrc8 binds its argument the same way, so
        // lookups agree with what was written.
        statement.bindLong(21, entity.getPreviousEidCrc8());
        statement.bindLong(22, entity.getCurrentEidCrc8());
        // location_id and the three fields after it are primitives and always bound.
        // getBySourceAndLocation compares location_id directly, with no NULL case.
        statement.bindLong(23, entity.getLocationId());
        // The entity's distance value goes into the distance_from_previous column, and
        // getAdvTracking fills adv_tracking. Getter and column names differ here, so keep the
        // index pairing intact when editing.
        statement.bindLong(24, entity.getDistance());
        statement.bindLong(25, entity.getAdvTracking());
        // track_trust is always written as a number; getUnreportedTrackable picks only rows where
        // it is 0.
        statement.bindLong(26, entity.getTrackTrust());
        if (entity.getLocationBasis() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getLocationBasis());
        }
        if (entity.getSdkResponseCode() == null) {
          statement.bindNull(28);
        } else {
          statement.bindLong(28, entity.getSdkResponseCode());
        }
        // Placeholder 29 is the last one. The number of bound indices must equal the 29 question
        // marks in createQuery.
        if (entity.getLocationRealType() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getLocationRealType());
        }
      }
    };
    this.__insertionAdapterOfOrReplaceAsFindMyBroadcast = new EntityInsertionAdapter<FindMyBroadcast>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // With INSERT OR REPLACE, when a row with the same primary key or another unique value
        // already exists, SQLite deletes that row and inserts this one. Every column of the old
        // row is lost rather than merged.
        return "INSERT OR REPLACE INTO `find_my_broadcast` (`id`,`business_type`,`fid`,`protocol_version`,`component_info`,`eid`,`rssi`,`last_update_time`,`mac`,`component_id`,`tenth_byte`,`latitude`,`longitude`,`accuracy`,`coordinate_type`,`location_time`,`location_quota`,`raw_data_hex`,`reported`,`source_eid`,`previous_eid_crc8`,`current_eid_crc8`,`location_id`,`distance_from_previous`,`adv_tracking`,`track_trust`,`location_basis`,`sdk_response_code`,`location_real_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds field by field exactly like the abort adapter. The two must stay in step, because
      // only the conflict clause of their SQL differs.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FindMyBroadcast entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        statement.bindLong(2, entity.getBusinessType());
        if (entity.getFid() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getFid());
        }
        statement.bindLong(4, entity.getProtocolVersion());
        if (entity.getComponentInfo() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getComponentInfo());
        }
        if (entity.getEid() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getEid());
        }
        if (entity.getRssi() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getRssi());
        }
        if (entity.getLastUpdateTime() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getLastUpdateTime());
        }
        if (entity.getMac() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getMac());
        }
        if (entity.getComponentId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getComponentId());
        }
        if (entity.getTenthByte() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getTenthByte());
        }
        statement.bindDouble(12, entity.getLatitude());
        statement.bindDouble(13, entity.getLongitude());
        if (entity.getAccuracy() == null) {
          statement.bindNull(14);
        } else {
          statement.bindDouble(14, entity.getAccuracy());
        }
        if (entity.getCoordinateType() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getCoordinateType());
        }
        if (entity.getLocationTime() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getLocationTime());
        }
        if (entity.getLocationQuota() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getLocationQuota());
        }
        if (entity.getRawDataHex() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getRawDataHex());
        }
        // The reported bit set is overwritten wholesale here too, so a replace can clear a 1 bit
        // that markReported had set earlier.
        statement.bindLong(19, entity.getReported());
        if (entity.getSourceEid() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getSourceEid());
        }
        // The CRC8 bytes get the same sign extension as in the abort adapter, so rows written by
        // either path match getByCrc8 alike.
        statement.bindLong(21, entity.getPreviousEidCrc8());
        statement.bindLong(22, entity.getCurrentEidCrc8());
        statement.bindLong(23, entity.getLocationId());
        statement.bindLong(24, entity.getDistance());
        statement.bindLong(25, entity.getAdvTracking());
        statement.bindLong(26, entity.getTrackTrust());
        if (entity.getLocationBasis() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getLocationBasis());
        }
        if (entity.getSdkResponseCode() == null) {
          statement.bindNull(28);
        } else {
          statement.bindLong(28, entity.getSdkResponseCode());
        }
        if (entity.getLocationRealType() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getLocationRealType());
        }
      }
    };
    this.__updateAdapterOfFindMyBroadcast = new EntityDeletionOrUpdateAdapter<FindMyBroadcast>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // UPDATE OR REPLACE sets all 29 columns, id included, on the row whose id equals
        // placeholder 30. If the new values clash with a unique constraint held by a different
        // row, SQLite removes that other row instead of failing the update.
        return "UPDATE OR REPLACE `find_my_broadcast` SET `id` = ?,`business_type` = ?,`fid` = ?,`protocol_version` = ?,`component_info` = ?,`eid` = ?,`rssi` = ?,`last_update_time` = ?,`mac` = ?,`component_id` = ?,`tenth_byte` = ?,`latitude` = ?,`longitude` = ?,`accuracy` = ?,`coordinate_type` = ?,`location_time` = ?,`location_quota` = ?,`raw_data_hex` = ?,`reported` = ?,`source_eid` = ?,`previous_eid_crc8` = ?,`current_eid_crc8` = ?,`location_id` = ?,`distance_from_previous` = ?,`adv_tracking` = ?,`track_trust` = ?,`location_basis` = ?,`sdk_response_code` = ?,`location_real_type` = ? WHERE `id` = ?";
      }

      // Placeholders 1 to 29 follow the same order as in the insert adapters. Placeholder 30 is
      // the WHERE key and is bound last.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FindMyBroadcast entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        statement.bindLong(2, entity.getBusinessType());
        if (entity.getFid() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getFid());
        }
        statement.bindLong(4, entity.getProtocolVersion());
        if (entity.getComponentInfo() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getComponentInfo());
        }
        if (entity.getEid() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getEid());
        }
        if (entity.getRssi() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getRssi());
        }
        if (entity.getLastUpdateTime() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getLastUpdateTime());
        }
        if (entity.getMac() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getMac());
        }
        if (entity.getComponentId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getComponentId());
        }
        if (entity.getTenthByte() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getTenthByte());
        }
        statement.bindDouble(12, entity.getLatitude());
        statement.bindDouble(13, entity.getLongitude());
        if (entity.getAccuracy() == null) {
          statement.bindNull(14);
        } else {
          statement.bindDouble(14, entity.getAccuracy());
        }
        if (entity.getCoordinateType() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getCoordinateType());
        }
        if (entity.getLocationTime() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getLocationTime());
        }
        if (entity.getLocationQuota() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getLocationQuota());
        }
        if (entity.getRawDataHex() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getRawDataHex());
        }
        // Writing reported here replaces the whole stored bit set. Reading a row, changing other
        // fields and updating it keeps the bits only if the entity still carries the value that
        // was read.
        statement.bindLong(19, entity.getReported());
        if (entity.getSourceEid() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getSourceEid());
        }
        statement.bindLong(21, entity.getPreviousEidCrc8());
        statement.bindLong(22, entity.getCurrentEidCrc8());
        statement.bindLong(23, entity.getLocationId());
        statement.bindLong(24, entity.getDistance());
        statement.bindLong(25, entity.getAdvTracking());
        statement.bindLong(26, entity.getTrackTrust());
        if (entity.getLocationBasis() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getLocationBasis());
        }
        if (entity.getSdkResponseCode() == null) {
          statement.bindNull(28);
        } else {
          statement.bindLong(28, entity.getSdkResponseCode());
        }
        if (entity.getLocationRealType() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getLocationRealType());
        }
        // The id is bound a second time, for WHERE id = ?. A null id binds NULL, and NULL = NULL
        // is not true in SQL, so an entity without an id updates nothing and handle returns 0.
        if (entity.getId() == null) {
          statement.bindNull(30);
        } else {
          statement.bindLong(30, entity.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Uses strict less-than. With threshold 1000, a row at 999 is deleted and a row at exactly
        // 1000 stays. Rows with NULL last_update_time are never deleted, because the comparison
        // yields NULL.
        final String _query = "DELETE FROM find_my_broadcast WHERE last_update_time < ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkReported = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // This OR-s in bit 1 and keeps the 2 bit that getUnreportedCoordinateBroadcasts tests. The
        // statement also rewrites last_update_time on every matched row. That moves those rows past
        // later deleteOlderThan cut-offs and into getRecentSince and getUpdatedSince windows.
        final String _query = "UPDATE find_my_broadcast SET reported = reported | 1, last_update_time = ? WHERE business_type = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByFid = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Deletes every row carrying the fid, however many broadcasts share it. deleteByFid
        // returns the count.
        final String _query = "DELETE FROM find_my_broadcast WHERE fid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByRawDataHex = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Exact match on raw_data_hex. Every row holding the same text is removed, so duplicate
        // payloads all go in one call.
        final String _query = "DELETE FROM find_my_broadcast WHERE raw_data_hex = ?";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list: no column here needs a Room TypeConverter, since each field maps
   * straight to a SQLite integer, real or text value.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Inserts one row and returns the rowid SQLite assigns. On a constraint conflict the adapter
   * throws, the transaction is never marked successful, and endTransaction rolls it back, so no
   * partial write is left behind.
   */
  @Override
  public long insert(final FindMyBroadcast broadcast) {
    // Throws if the calling thread is inside a suspending Room transaction; blocking DAO calls are
    // not allowed there.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfFindMyBroadcast.insertAndReturnId(broadcast);
      // Marks success only after the insert has returned. Reaching endTransaction without this
      // line rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns business_type 514 rows for one source_eid and location_id, oldest update first. An
   * empty list, never null, comes back when nothing matches.
   */
  @Override
  public List<FindMyBroadcast> getBySourceAndLocation(final String eid, final int locationId) {
    // ASC order appears only in this query; the other list queries return newest first. SQLite
    // sorts NULL below every value, so rows with NULL last_update_time come first here.
    final String _sql = "SELECT * FROM find_my_broadcast WHERE source_eid = ? "
            + " AND business_type = 514 "
            + " AND location_id = ? "
            + " ORDER BY last_update_time ASC";
    // Takes a pooled query object sized for two arguments. The release in the finally block
    // returns it to the pool, so every path must reach that block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null eid binds NULL. source_eid = NULL is never true, so the result is empty, not the rows
    // whose source_eid is NULL.
    if (eid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eid);
    }
    _argIndex = 2;
    // locationId is an int bound as a long and is always compared; there is no null case for it.
    _statement.bindLong(_argIndex, locationId);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal. The cursor
    // stays open until the finally block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before the loop, so SELECT * works whatever
      // order the table's columns have. A missing column throws IllegalArgumentException before
      // any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "business_type");
      final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
      final int _cursorIndexOfProtocolVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol_version");
      final int _cursorIndexOfComponentInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "component_info");
      final int _cursorIndexOfEid = CursorUtil.getColumnIndexOrThrow(_cursor, "eid");
      final int _cursorIndexOfRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "rssi");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_time");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfComponentId = CursorUtil.getColumnIndexOrThrow(_cursor, "component_id");
      final int _cursorIndexOfTenthByte = CursorUtil.getColumnIndexOrThrow(_cursor, "tenth_byte");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfCoordinateType = CursorUtil.getColumnIndexOrThrow(_cursor, "coordinate_type");
      final int _cursorIndexOfLocationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "location_time");
      final int _cursorIndexOfLocationQuota = CursorUtil.getColumnIndexOrThrow(_cursor, "location_quota");
      final int _cursorIndexOfRawDataHex = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data_hex");
      final int _cursorIndexOfReported = CursorUtil.getColumnIndexOrThrow(_cursor, "reported");
      final int _cursorIndexOfSourceEid = CursorUtil.getColumnIndexOrThrow(_cursor, "source_eid");
      final int _cursorIndexOfPreviousEidCrc8 = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_eid_crc8");
      final int _cursorIndexOfCurrentEidCrc8 = CursorUtil.getColumnIndexOrThrow(_cursor, "current_eid_crc8");
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "location_id");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance_from_previous");
      final int _cursorIndexOfTrackable = CursorUtil.getColumnIndexOrThrow(_cursor, "adv_tracking");
      final int _cursorIndexOfTrackTrust = CursorUtil.getColumnIndexOrThrow(_cursor, "track_trust");
      final int _cursorIndexOfLocationBasis = CursorUtil.getColumnIndexOrThrow(_cursor, "location_basis");
      final int _cursorIndexOfSdkResponseCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_response_code");
      final int _cursorIndexOfLocationRealType = CursorUtil.getColumnIndexOrThrow(_cursor, "location_real_type");
      // The list is sized to the cursor's row count up front, so adding rows never grows the
      // array.
      final List<FindMyBroadcast> _result = new ArrayList<FindMyBroadcast>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FindMyBroadcast _item;
        final Long _tmpId;
        // Each nullable column is tested with isNull before reading, because the primitive getters
        // cannot report NULL. The wrapper then stays null instead of becoming 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final int _tmpBusinessType;
        // business_type is read without a null check, matching the primitive int that the adapters
        // always bind.
        _tmpBusinessType = _cursor.getInt(_cursorIndexOfBusinessType);
        final String _tmpFid;
        if (_cursor.isNull(_cursorIndexOfFid)) {
          _tmpFid = null;
        } else {
          _tmpFid = _cursor.getString(_cursorIndexOfFid);
        }
        final int _tmpProtocolVersion;
        _tmpProtocolVersion = _cursor.getInt(_cursorIndexOfProtocolVersion);
        final String _tmpComponentInfo;
        if (_cursor.isNull(_cursorIndexOfComponentInfo)) {
          _tmpComponentInfo = null;
        } else {
          _tmpComponentInfo = _cursor.getString(_cursorIndexOfComponentInfo);
        }
        final String _tmpEid;
        if (_cursor.isNull(_cursorIndexOfEid)) {
          _tmpEid = null;
        } else {
          _tmpEid = _cursor.getString(_cursorIndexOfEid);
        }
        final Integer _tmpRssi;
        if (_cursor.isNull(_cursorIndexOfRssi)) {
          _tmpRssi = null;
        } else {
          _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
        }
        final Long _tmpLastUpdateTime;
        if (_cursor.isNull(_cursorIndexOfLastUpdateTime)) {
          _tmpLastUpdateTime = null;
        } else {
          _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        }
        final String _tmpMac;
        if (_cursor.isNull(_cursorIndexOfMac)) {
          _tmpMac = null;
        } else {
          _tmpMac = _cursor.getString(_cursorIndexOfMac);
        }
        final Integer _tmpComponentId;
        if (_cursor.isNull(_cursorIndexOfComponentId)) {
          _tmpComponentId = null;
        } else {
          _tmpComponentId = _cursor.getInt(_cursorIndexOfComponentId);
        }
        final Integer _tmpTenthByte;
        if (_cursor.isNull(_cursorIndexOfTenthByte)) {
          _tmpTenthByte = null;
        } else {
          _tmpTenthByte = _cursor.getInt(_cursorIndexOfTenthByte);
        }
        final double _tmpLatitude;
        // Latitude and longitude are read as primitives, matching the always-bound doubles on the
        // write side.
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final Float _tmpAccuracy;
        if (_cursor.isNull(_cursorIndexOfAccuracy)) {
          _tmpAccuracy = null;
        } else {
          _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        }
        final String _tmpCoordinateType;
        if (_cursor.isNull(_cursorIndexOfCoordinateType)) {
          _tmpCoordinateType = null;
        } else {
          _tmpCoordinateType = _cursor.getString(_cursorIndexOfCoordinateType);
        }
        final Long _tmpLocationTime;
        if (_cursor.isNull(_cursorIndexOfLocationTime)) {
          _tmpLocationTime = null;
        } else {
          _tmpLocationTime = _cursor.getLong(_cursorIndexOfLocationTime);
        }
        final Integer _tmpLocationQuota;
        if (_cursor.isNull(_cursorIndexOfLocationQuota)) {
          _tmpLocationQuota = null;
        } else {
          _tmpLocationQuota = _cursor.getInt(_cursorIndexOfLocationQuota);
        }
        final String _tmpRawDataHex;
        if (_cursor.isNull(_cursorIndexOfRawDataHex)) {
          _tmpRawDataHex = null;
        } else {
          _tmpRawDataHex = _cursor.getString(_cursorIndexOfRawDataHex);
        }
        final int _tmpReported;
        // reported comes back as the whole stored integer with all its bits; no masking happens on
        // read.
        _tmpReported = _cursor.getInt(_cursorIndexOfReported);
        final String _tmpSourceEid;
        if (_cursor.isNull(_cursorIndexOfSourceEid)) {
          _tmpSourceEid = null;
        } else {
          _tmpSourceEid = _cursor.getString(_cursorIndexOfSourceEid);
        }
        final byte _tmpPreviousEidCrc8;
        // The CRC8 columns are read as shorts and narrowed to byte, which keeps the low eight
        // bits. A stored -56 reads back as -56, and a stored 200 would also read back as -56,
        // because both share the same low byte.
        _tmpPreviousEidCrc8 = (byte) (_cursor.getShort(_cursorIndexOfPreviousEidCrc8));
        final byte _tmpCurrentEidCrc8;
        _tmpCurrentEidCrc8 = (byte) (_cursor.getShort(_cursorIndexOfCurrentEidCrc8));
        final int _tmpLocationId;
        _tmpLocationId = _cursor.getInt(_cursorIndexOfLocationId);
        final int _tmpDistance;
        // distance_from_previous fills _tmpDistance and adv_tracking fills _tmpTrackable. The
        // local names differ from the columns; only the positions in the constructor call below
        // matter.
        _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
        final int _tmpTrackable;
        _tmpTrackable = _cursor.getInt(_cursorIndexOfTrackable);
        final int _tmpTrackTrust;
        _tmpTrackTrust = _cursor.getInt(_cursorIndexOfTrackTrust);
        final String _tmpLocationBasis;
        if (_cursor.isNull(_cursorIndexOfLocationBasis)) {
          _tmpLocationBasis = null;
        } else {
          _tmpLocationBasis = _cursor.getString(_cursorIndexOfLocationBasis);
        }
        final Integer _tmpSdkResponseCode;
        if (_cursor.isNull(_cursorIndexOfSdkResponseCode)) {
          _tmpSdkResponseCode = null;
        } else {
          _tmpSdkResponseCode = _cursor.getInt(_cursorIndexOfSdkResponseCode);
        }
        final String _tmpLocationRealType;
        if (_cursor.isNull(_cursorIndexOfLocationRealType)) {
          _tmpLocationRealType = null;
        } else {
          _tmpLocationRealType = _cursor.getString(_cursorIndexOfLocationRealType);
        }
        // Arguments must follow the FindMyBroadcast constructor's parameter order exactly. Several
        // neighbouring parameters are ints or Strings, so swapping two of them would still compile
        // and silently assign the wrong fields.
        _item = new FindMyBroadcast(_tmpId,_tmpBusinessType,_tmpFid,_tmpProtocolVersion,_tmpComponentInfo,_tmpEid,_tmpRssi,_tmpLastUpdateTime,_tmpMac,_tmpComponentId,_tmpTenthByte,_tmpLatitude,_tmpLongitude,_tmpAccuracy,_tmpCoordinateType,_tmpLocationTime,_tmpLocationQuota,_tmpRawDataHex,_tmpReported,_tmpSourceEid,_tmpPreviousEidCrc8,_tmpCurrentEidCrc8,_tmpLocationId,_tmpDistance,_tmpTrackable,_tmpTrackTrust,_tmpLocationBasis,_tmpSdkResponseCode,_tmpLocationRealType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when a getter throws, so neither the
      // cursor nor the pooled query object leaks.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Rewrites every column of an existing row, found by id, and returns how many rows changed: 1
   * for a match, 0 when the id is absent or null.
   */
  @Override
  public int update(final FindMyBroadcast broadcast) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity, runs the UPDATE and returns the statement's changed-row count.
      final int _total = __updateAdapterOfFindMyBroadcast.handle(broadcast);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes all rows whose raw_data_hex equals the argument and returns how many went. A null
   * argument deletes nothing and returns 0.
   */
  @Override
  public int deleteByRawDataHex(final String rawDataHex) {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction begins and released in the outer finally, so the statement
    // goes back even if beginTransaction itself throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRawDataHex.acquire();
    int _argIndex = 1;
    if (rawDataHex == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, rawDataHex);
    }
    try {
      __db.beginTransaction();
      try {
        // executeUpdateDelete returns the number of rows removed, and that number is passed
        // straight back.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByRawDataHex.release(_stmt);
    }
  }

  /**
   * Updates each entity by id in one transaction and returns the summed changed-row count. If any
   * update throws, the whole batch rolls back, so either all rows change or none do. An empty list
   * returns 0.
   */
  @Override
  public int updateAll(final List<FindMyBroadcast> broadcast) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the shared UPDATE once per entity and rebinds it each time. Entities
      // with a null or unknown id add 0 to the total.
      final int _total = __updateAdapterOfFindMyBroadcast.handleMultiple(broadcast);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns business_type 514 rows for one source_eid, newest update first. A null or unmatched
   * eid gives an empty list.
   */
  @Override
  public List<FindMyBroadcast> getBySourceEid(final String eid) {
    // Unlike getByEid, this matches the source_eid column rather than eid; both filter to
    // business_type 514.
    final String _sql = "SELECT * FROM find_my_broadcast WHERE source_eid = ? "
            + " AND business_type = 514 ORDER BY last_update_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (eid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "business_type");
      final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
      final int _cursorIndexOfProtocolVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol_version");
      final int _cursorIndexOfComponentInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "component_info");
      final int _cursorIndexOfEid = CursorUtil.getColumnIndexOrThrow(_cursor, "eid");
      final int _cursorIndexOfRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "rssi");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_time");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfComponentId = CursorUtil.getColumnIndexOrThrow(_cursor, "component_id");
      final int _cursorIndexOfTenthByte = CursorUtil.getColumnIndexOrThrow(_cursor, "tenth_byte");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfCoordinateType = CursorUtil.getColumnIndexOrThrow(_cursor, "coordinate_type");
      final int _cursorIndexOfLocationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "location_time");
      final int _cursorIndexOfLocationQuota = CursorUtil.getColumnIndexOrThrow(_cursor, "location_quota");
      final int _cursorIndexOfRawDataHex = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data_hex");
      final int _cursorIndexOfReported = CursorUtil.getColumnIndexOrThrow(_cursor, "reported");
      final int _cursorIndexOfSourceEid = CursorUtil.getColumnIndexOrThrow(_cursor, "source_eid");
      final int _cursorIndexOfPreviousEidCrc8 = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_eid_crc8");
      final int _cursorIndexOfCurrentEidCrc8 = CursorUtil.getColumnIndexOrThrow(_cursor, "current_eid_crc8");
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "location_id");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance_from_previous");
      final int _cursorIndexOfTrackable = CursorUtil.getColumnIndexOrThrow(_cursor, "adv_tracking");
      final int _cursorIndexOfTrackTrust = CursorUtil.getColumnIndexOrThrow(_cursor, "track_trust");
      final int _cursorIndexOfLocationBasis = CursorUtil.getColumnIndexOrThrow(_cursor, "location_basis");
      final int _cursorIndexOfSdkResponseCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_response_code");
      final int _cursorIndexOfLocationRealType = CursorUtil.getColumnIndexOrThrow(_cursor, "location_real_type");
      final List<FindMyBroadcast> _result = new ArrayList<FindMyBroadcast>(_cursor.getCount());
      // Rows arrive newest first, and the list keeps that order because each item is appended as
      // it is read.
      while (_cursor.moveToNext()) {
        final FindMyBroadcast _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final int _tmpBusinessType;
        _tmpBusinessType = _cursor.getInt(_cursorIndexOfBusinessType);
        final String _tmpFid;
        if (_cursor.isNull(_cursorIndexOfFid)) {
          _tmpFid = null;
        } else {
          _tmpFid = _cursor.getString(_cursorIndexOfFid);
        }
        final int _tmpProtocolVersion;
        _tmpProtocolVersion = _cursor.getInt(_cursorIndexOfProtocolVersion);
        final String _tmpComponentInfo;
        if (_cursor.isNull(_cursorIndexOfComponentInfo)) {
          _tmpComponentInfo = null;
        } else {
          _tmpComponentInfo = _cursor.getString(_cursorIndexOfComponentInfo);
        }
        final String _tmpEid;
        if (_cursor.isNull(_cursorIndexOfEid)) {
          _tmpEid = null;
        } else {
          _tmpEid = _cursor.getString(_cursorIndexOfEid);
        }
        final Integer _tmpRssi;
        if (_cursor.isNull(_cursorIndexOfRssi)) {
          _tmpRssi = null;
        } else {
          _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
        }
        final Long _tmpLastUpdateTime;
        if (_cursor.isNull(_cursorIndexOfLastUpdateTime)) {
          _tmpLastUpdateTime = null;
        } else {
          _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        }
        final String _tmpMac;
        if (_cursor.isNull(_cursorIndexOfMac)) {
          _tmpMac = null;
        } else {
          _tmpMac = _cursor.getString(_cursorIndexOfMac);
        }
        final Integer _tmpComponentId;
        if (_cursor.isNull(_cursorIndexOfComponentId)) {
          _tmpComponentId = null;
        } else {
          _tmpComponentId = _cursor.getInt(_cursorIndexOfComponentId);
        }
        final Integer _tmpTenthByte;
        if (_cursor.isNull(_cursorIndexOfTenthByte)) {
          _tmpTenthByte = null;
        } else {
          _tmpTenthByte = _cursor.getInt(_cursorIndexOfTenthByte);
        }
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final Float _tmpAccuracy;
        if (_cursor.isNull(_cursorIndexOfAccuracy)) {
          _tmpAccuracy = null;
        } else {
          _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        }
        final String _tmpCoordinateType;
        if (_cursor.isNull(_cursorIndexOfCoordinateType)) {
          _tmpCoordinateType = null;
        } else {
          _tmpCoordinateType = _cursor.getString(_cursorIndexOfCoordinateType);
        }
        final Long _tmpLocationTime;
        if (_cursor.isNull(_cursorIndexOfLocationTime)) {
          _tmpLocationTime = null;
        } else {
          _tmpLocationTime = _cursor.getLong(_cursorIndexOfLocationTime);
        }
        final Integer _tmpLocationQuota;
        if (_cursor.isNull(_cursorIndexOfLocationQuota)) {
          _tmpLocationQuota = null;
        } else {
          _tmpLocationQuota = _cursor.getInt(_cursorIndexOfLocationQuota);
        }
        final String _tmpRawDataHex;
        if (_cursor.isNull(_cursorIndexOfRawDataHex)) {
          _tmpRawDataHex = null;
        } else {
          _tmpRawDataHex = _cursor.getString(_cursorIndexOfRawDataHex);
        }
        final int _tmpReported;
        _tmpReported = _cursor.getInt(_cursorIndexOfReported);
        final String _tmpSourceEid;
        if (_cursor.isNull(_cursorIndexOfSourceEid)) {
          _tmpSourceEid = null;
        } else {
          _tmpSourceEid = _cursor.getString(_cursorIndexOfSourceEid);
        }
        final byte _tmpPreviousEidCrc8;
        // current_eid_crc8 goes through the same short-to-byte narrowing as previous_eid_crc8, so
        // equal low bytes give equal fields.
        _tmpPreviousEidCrc8 = (byte) (_cursor.getShort(_cursorIndexOfPreviousEidCrc8));
        final byte _tmpCurrentEidCrc8;
        _tmpCurrentEidCrc8 = (byte) (_cursor.getShort(_cursorIndexOfCurrentEidCrc8));
        final int _tmpLocationId;
        _tmpLocationId = _cursor.getInt(_cursorIndexOfLocationId);
        final int _tmpDistance;
        _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
        final int _tmpTrackable;
        _tmpTrackable = _cursor.getInt(_cursorIndexOfTrackable);
        final int _tmpTrackTrust;
        _tmpTrackTrust = _cursor.getInt(_cursorIndexOfTrackTrust);
        final String _tmpLocationBasis;
        if (_cursor.isNull(_cursorIndexOfLocationBasis)) {
          _tmpLocationBasis = null;
        } else {
          _tmpLocationBasis = _cursor.getString(_cursorIndexOfLocationBasis);
        }
        final Integer _tmpSdkResponseCode;
        if (_cursor.isNull(_cursorIndexOfSdkResponseCode)) {
          _tmpSdkResponseCode = null;
        } else {
          _tmpSdkResponseCode = _cursor.getInt(_cursorIndexOfSdkResponseCode);
        }
        final String _tmpLocationRealType;
        if (_cursor.isNull(_cursorIndexOfLocationRealType)) {
          _tmpLocationRealType = null;
        } else {
          _tmpLocationRealType = _cursor.getString(_cursorIndexOfLocationRealType);
        }
        _item = new FindMyBroadcast(_tmpId,_tmpBusinessType,_tmpFid,_tmpProtocolVersion,_tmpComponentInfo,_tmpEid,_tmpRssi,_tmpLastUpdateTime,_tmpMac,_tmpComponentId,_tmpTenthByte,_tmpLatitude,_tmpLongitude,_tmpAccuracy,_tmpCoordinateType,_tmpLocationTime,_tmpLocationQuota,_tmpRawDataHex,_tmpReported,_tmpSourceEid,_tmpPreviousEidCrc8,_tmpCurrentEidCrc8,_tmpLocationId,_tmpDistance,_tmpTrackable,_tmpTrackTrust,_tmpLocationBasis,_tmpSdkResponseCode,_tmpLocationRealType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists business_type 514 rows that carry a coordinate_type and whose reported value has the 2
   * bit clear.
   */
  @Override
  public List<FindMyBroadcast> getUnreportedCoordinateBroadcasts() {
    // reported & 2 = 0 passes 0 and 1 and rejects 2 and 3. markReported only ORs in 1, so a marked
    // row with reported 1 still shows up here. A row leaves this list only when it is deleted or
    // when an entity write stores a reported value with the 2 bit.
    final String _sql = "SELECT * FROM find_my_broadcast WHERE reported & 2 = 0 AND business_type = 514 AND coordinate_type IS NOT NULL";
    // Zero arguments: the query is fixed text with nothing to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "business_type");
      final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
      final int _cursorIndexOfProtocolVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol_version");
      final int _cursorIndexOfComponentInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "component_info");
      final int _cursorIndexOfEid = CursorUtil.getColumnIndexOrThrow(_cursor, "eid");
      final int _cursorIndexOfRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "rssi");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_time");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfComponentId = CursorUtil.getColumnIndexOrThrow(_cursor, "component_id");
      final int _cursorIndexOfTenthByte = CursorUtil.getColumnIndexOrThrow(_cursor, "tenth_byte");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfCoordinateType = CursorUtil.getColumnIndexOrThrow(_cursor, "coordinate_type");
      final int _cursorIndexOfLocationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "location_time");
      final int _cursorIndexOfLocationQuota = CursorUtil.getColumnIndexOrThrow(_cursor, "location_quota");
      final int _cursorIndexOfRawDataHex = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data_hex");
      final int _cursorIndexOfReported = CursorUtil.getColumnIndexOrThrow(_cursor, "reported");
      final int _cursorIndexOfSourceEid = CursorUtil.getColumnIndexOrThrow(_cursor, "source_eid");
      final int _cursorIndexOfPreviousEidCrc8 = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_eid_crc8");
      final int _cursorIndexOfCurrentEidCrc8 = CursorUtil.getColumnIndexOrThrow(_cursor, "current_eid_crc8");
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "location_id");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance_from_previous");
      final int _cursorIndexOfTrackable = CursorUtil.getColumnIndexOrThrow(_cursor, "adv_tracking");
      final int _cursorIndexOfTrackTrust = CursorUtil.getColumnIndexOrThrow(_cursor, "track_trust");
      final int _cursorIndexOfLocationBasis = CursorUtil.getColumnIndexOrThrow(_cursor, "location_basis");
      final int _cursorIndexOfSdkResponseCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_response_code");
      final int _cursorIndexOfLocationRealType = CursorUtil.getColumnIndexOrThrow(_cursor, "location_real_type");
      final List<FindMyBroadcast> _result = new ArrayList<FindMyBroadcast>(_cursor.getCount());
      // The loop ends when moveToNext returns false. An empty result skips it and returns the
      // empty list.
      while (_cursor.moveToNext()) {
        final FindMyBroadcast _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final int _tmpBusinessType;
        _tmpBusinessType = _cursor.getInt(_cursorIndexOfBusinessType);
        final String _tmpFid;
        if (_cursor.isNull(_cursorIndexOfFid)) {
          _tmpFid = null;
        } else {
          _tmpFid = _cursor.getString(_cursorIndexOfFid);
        }
        final int _tmpProtocolVersion;
        _tmpProtocolVersion = _cursor.getInt(_cursorIndexOfProtocolVersion);
        final String _tmpComponentInfo;
        if (_cursor.isNull(_cursorIndexOfComponentInfo)) {
          _tmpComponentInfo = null;
        } else {
          _tmpComponentInfo = _cursor.getString(_cursorIndexOfComponentInfo);
        }
        final String _tmpEid;
        if (_cursor.isNull(_cursorIndexOfEid)) {
          _tmpEid = null;
        } else {
          _tmpEid = _cursor.getString(_cursorIndexOfEid);
        }
        final Integer _tmpRssi;
        if (_cursor.isNull(_cursorIndexOfRssi)) {
          _tmpRssi = null;
        } else {
          _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
        }
        final Long _tmpLastUpdateTime;
        if (_cursor.isNull(_cursorIndexOfLastUpdateTime)) {
          _tmpLastUpdateTime = null;
        } else {
          _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        }
        final String _tmpMac;
        if (_cursor.isNull(_cursorIndexOfMac)) {
          _tmpMac = null;
        } else {
          _tmpMac = _cursor.getString(_cursorIndexOfMac);
        }
        final Integer _tmpComponentId;
        if (_cursor.isNull(_cursorIndexOfComponentId)) {
          _tmpComponentId = null;
        } else {
          _tmpComponentId = _cursor.getInt(_cursorIndexOfComponentId);
        }
        final Integer _tmpTenthByte;
        if (_cursor.isNull(_cursorIndexOfTenthByte)) {
          _tmpTenthByte = null;
        } else {
          _tmpTenthByte = _cursor.getInt(_cursorIndexOfTenthByte);
        }
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final Float _tmpAccuracy;
        if (_cursor.isNull(_cursorIndexOfAccuracy)) {
          _tmpAccuracy = null;
        } else {
          _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        }
        final String _tmpCoordinateType;
        if (_cursor.isNull(_cursorIndexOfCoordinateType)) {
          _tmpCoordinateType = null;
        } else {
          // The WHERE clause guarantees coordinate_type is not NULL on these rows, so this branch
          // always reads the string.
          _tmpCoordinateType = _cursor.getString(_cursorIndexOfCoordinateType);
        }
        final Long _tmpLocationTime;
        if (_cursor.isNull(_cursorIndexOfLocationTime)) {
          _tmpLocationTime = null;
        } else {
          _tmpLocationTime = _cursor.getLong(_cursorIndexOfLocationTime);
        }
        final Integer _tmpLocationQuota;
        if (_cursor.isNull(_cursorIndexOfLocationQuota)) {
          _tmpLocationQuota = null;
        } else {
          _tmpLocationQuota = _cursor.getInt(_cursorIndexOfLocationQuota);
        }
        final String _tmpRawDataHex;
        if (_cursor.isNull(_cursorIndexOfRawDataHex)) {
          _tmpRawDataHex = null;
        } else {
          _tmpRawDataHex = _cursor.getString(_cursorIndexOfRawDataHex);
        }
        final int _tmpReported;
        // The returned reported value is 0 or 1 in its low two bits, since rows with the 2 bit set
        // are filtered out.
        _tmpReported = _cursor.getInt(_cursorIndexOfReported);
        final String _tmpSourceEid;
        if (_cursor.isNull(_cursorIndexOfSourceEid)) {
          _tmpSourceEid = null;
        } else {
          _tmpSourceEid = _cursor.getString(_cursorIndexOfSourceEid);
        }
        final byte _tmpPreviousEidCrc8;
        _tmpPreviousEidCrc8 = (byte) (_cursor.getShort(_cursorIndexOfPreviousEidCrc8));
        final byte _tmpCurrentEidCrc8;
        _tmpCurrentEidCrc8 = (byte) (_cursor.getShort(_cursorIndexOfCurrentEidCrc8));
        final int _tmpLocationId;
        _tmpLocationId = _cursor.getInt(_cursorIndexOfLocationId);
        final int _tmpDistance;
        _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
        final int _tmpTrackable;
        _tmpTrackable = _cursor.getInt(_cursorIndexOfTrackable);
        final int _tmpTrackTrust;
        _tmpTrackTrust = _cursor.getInt(_cursorIndexOfTrackTrust);
        final String _tmpLocationBasis;
        if (_cursor.isNull(_cursorIndexOfLocationBasis)) {
          _tmpLocationBasis = null;
        } else {
          _tmpLocationBasis = _cursor.getString(_cursorIndexOfLocationBasis);
        }
        final Integer _tmpSdkResponseCode;
        if (_cursor.isNull(_cursorIndexOfSdkResponseCode)) {
          _tmpSdkResponseCode = null;
        } else {
          _tmpSdkResponseCode = _cursor.getInt(_cursorIndexOfSdkResponseCode);
        }
        final String _tmpLocationRealType;
        if (_cursor.isNull(_cursorIndexOfLocationRealType)) {
          _tmpLocationRealType = null;
        } else {
          _tmpLocationRealType = _cursor.getString(_cursorIndexOfLocationRealType);
        }
        _item = new FindMyBroadcast(_tmpId,_tmpBusinessType,_tmpFid,_tmpProtocolVersion,_tmpComponentInfo,_tmpEid,_tmpRssi,_tmpLastUpdateTime,_tmpMac,_tmpComponentId,_tmpTenthByte,_tmpLatitude,_tmpLongitude,_tmpAccuracy,_tmpCoordinateType,_tmpLocationTime,_tmpLocationQuota,_tmpRawDataHex,_tmpReported,_tmpSourceEid,_tmpPreviousEidCrc8,_tmpCurrentEidCrc8,_tmpLocationId,_tmpDistance,_tmpTrackable,_tmpTrackTrust,_tmpLocationBasis,_tmpSdkResponseCode,_tmpLocationRealType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row of any business_type updated strictly after afterTime, newest first.
   */
  @Override
  public List<FindMyBroadcast> getRecentSince(final long afterTime) {
    // There is no business_type filter here, unlike most list queries. Because markReported
    // rewrites last_update_time, rows it marks reappear in this window. For example, a row first
    // seen at 3000 and marked at 5000 is returned by getRecentSince(4000).
    final String _sql = "SELECT * FROM find_my_broadcast WHERE last_update_time > ? ORDER BY last_update_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // afterTime is compared as a plain integer, so its unit must match whatever callers store in
    // last_update_time.
    _statement.bindLong(_argIndex, afterTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "business_type");
      final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
      final int _cursorIndexOfProtocolVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol_version");
      final int _cursorIndexOfComponentInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "component_info");
      final int _cursorIndexOfEid = CursorUtil.getColumnIndexOrThrow(_cursor, "eid");
      final int _cursorIndexOfRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "rssi");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_time");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfComponentId = CursorUtil.getColumnIndexOrThrow(_cursor, "component_id");
      final int _cursorIndexOfTenthByte = CursorUtil.getColumnIndexOrThrow(_cursor, "tenth_byte");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfCoordinateType = CursorUtil.getColumnIndexOrThrow(_cursor, "coordinate_type");
      final int _cursorIndexOfLocationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "location_time");
      final int _cursorIndexOfLocationQuota = CursorUtil.getColumnIndexOrThrow(_cursor, "location_quota");
      final int _cursorIndexOfRawDataHex = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data_hex");
      final int _cursorIndexOfReported = CursorUtil.getColumnIndexOrThrow(_cursor, "reported");
      final int _cursorIndexOfSourceEid = CursorUtil.getColumnIndexOrThrow(_cursor, "source_eid");
      final int _cursorIndexOfPreviousEidCrc8 = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_eid_crc8");
      final int _cursorIndexOfCurrentEidCrc8 = CursorUtil.getColumnIndexOrThrow(_cursor, "current_eid_crc8");
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "location_id");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance_from_previous");
      final int _cursorIndexOfTrackable = CursorUtil.getColumnIndexOrThrow(_cursor, "adv_tracking");
      final int _cursorIndexOfTrackTrust = CursorUtil.getColumnIndexOrThrow(_cursor, "track_trust");
      final int _cursorIndexOfLocationBasis = CursorUtil.getColumnIndexOrThrow(_cursor, "location_basis");
      final int _cursorIndexOfSdkResponseCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_response_code");
      final int _cursorIndexOfLocationRealType = CursorUtil.getColumnIndexOrThrow(_cursor, "location_real_type");
      // Sized from the cursor count like the other list readers; an empty window yields an empty
      // list, never null.
      final List<FindMyBroadcast> _result = new ArrayList<FindMyBroadcast>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FindMyBroadcast _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final int _tmpBusinessType;
        _tmpBusinessType = _cursor.getInt(_cursorIndexOfBusinessType);
        final String _tmpFid;
        if (_cursor.isNull(_cursorIndexOfFid)) {
          _tmpFid = null;
        } else {
          _tmpFid = _cursor.getString(_cursorIndexOfFid);
        }
        final int _tmpProtocolVersion;
        _tmpProtocolVersion = _cursor.getInt(_cursorIndexOfProtocolVersion);
        final String _tmpComponentInfo;
        if (_cursor.isNull(_cursorIndexOfComponentInfo)) {
          _tmpComponentInfo = null;
        } else {
          _tmpComponentInfo = _cursor.getString(_cursorIndexOfComponentInfo);
        }
        final String _tmpEid;
        if (_cursor.isNull(_cursorIndexOfEid)) {
          _tmpEid = null;
        } else {
          _tmpEid = _cursor.getString(_cursorIndexOfEid);
        }
        final Integer _tmpRssi;
        if (_cursor.isNull(_cursorIndexOfRssi)) {
          _tmpRssi = null;
        } else {
          _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
        }
        final Long _tmpLastUpdateTime;
        if (_cursor.isNull(_cursorIndexOfLastUpdateTime)) {
          _tmpLastUpdateTime = null;
        } else {
          // The WHERE clause excludes NULL times, so every item returned here has a non-null last
          // update time.
          _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        }
        final String _tmpMac;
        if (_cursor.isNull(_cursorIndexOfMac)) {
          _tmpMac = null;
        } else {
          _tmpMac = _cursor.getString(_cursorIndexOfMac);
        }
        final Integer _tmpComponentId;
        if (_cursor.isNull(_cursorIndexOfComponentId)) {
          _tmpComponentId = null;
        } else {
          _tmpComponentId = _cursor.getInt(_cursorIndexOfComponentId);
        }
        final Integer _tmpTenthByte;
        if (_cursor.isNull(_cursorIndexOfTenthByte)) {
          _tmpTenthByte = null;
        } else {
          _tmpTenthByte = _cursor.getInt(_cursorIndexOfTenthByte);
        }
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final Float _tmpAccuracy;
        if (_cursor.isNull(_cursorIndexOfAccuracy)) {
          _tmpAccuracy = null;
        } else {
          _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        }
        final String _tmpCoordinateType;
        if (_cursor.isNull(_cursorIndexOfCoordinateType)) {
          _tmpCoordinateType = null;
        } else {
          _tmpCoordinateType = _cursor.getString(_cursorIndexOfCoordinateType);
        }
        final Long _tmpLocationTime;
        if (_cursor.isNull(_cursorIndexOfLocationTime)) {
          _tmpLocationTime = null;
        } else {
          _tmpLocationTime = _cursor.getLong(_cursorIndexOfLocationTime);
        }
        final Integer _tmpLocationQuota;
        if (_cursor.isNull(_cursorIndexOfLocationQuota)) {
          _tmpLocationQuota = null;
        } else {
          _tmpLocationQuota = _cursor.getInt(_cursorIndexOfLocationQuota);
        }
        final String _tmpRawDataHex;
        if (_cursor.isNull(_cursorIndexOfRawDataHex)) {
          _tmpRawDataHex = null;
        } else {
          _tmpRawDataHex = _cursor.getString(_cursorIndexOfRawDataHex);
        }
        final int _tmpReported;
        _tmpReported = _cursor.getInt(_cursorIndexOfReported);
        final String _tmpSourceEid;
        if (_cursor.isNull(_cursorIndexOfSourceEid)) {
          _tmpSourceEid = null;
        } else {
          _tmpSourceEid = _cursor.getString(_cursorIndexOfSourceEid);
        }
        final byte _tmpPreviousEidCrc8;
        _tmpPreviousEidCrc8 = (byte) (_cursor.getShort(_cursorIndexOfPreviousEidCrc8));
        final byte _tmpCurrentEidCrc8;
        _tmpCurrentEidCrc8 = (byte) (_cursor.getShort(_cursorIndexOfCurrentEidCrc8));
        final int _tmpLocationId;
        _tmpLocationId = _cursor.getInt(_cursorIndexOfLocationId);
        final int _tmpDistance;
        _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
        final int _tmpTrackable;
        _tmpTrackable = _cursor.getInt(_cursorIndexOfTrackable);
        final int _tmpTrackTrust;
        _tmpTrackTrust = _cursor.getInt(_cursorIndexOfTrackTrust);
        final String _tmpLocationBasis;
        if (_cursor.isNull(_cursorIndexOfLocationBasis)) {
          _tmpLocationBasis = null;
        } else {
          _tmpLocationBasis = _cursor.getString(_cursorIndexOfLocationBasis);
        }
        final Integer _tmpSdkResponseCode;
        if (_cursor.isNull(_cursorIndexOfSdkResponseCode)) {
          _tmpSdkResponseCode = null;
        } else {
          _tmpSdkResponseCode = _cursor.getInt(_cursorIndexOfSdkResponseCode);
        }
        final String _tmpLocationRealType;
        if (_cursor.isNull(_cursorIndexOfLocationRealType)) {
          _tmpLocationRealType = null;
        } else {
          _tmpLocationRealType = _cursor.getString(_cursorIndexOfLocationRealType);
        }
        _item = new FindMyBroadcast(_tmpId,_tmpBusinessType,_tmpFid,_tmpProtocolVersion,_tmpComponentInfo,_tmpEid,_tmpRssi,_tmpLastUpdateTime,_tmpMac,_tmpComponentId,_tmpTenthByte,_tmpLatitude,_tmpLongitude,_tmpAccuracy,_tmpCoordinateType,_tmpLocationTime,_tmpLocationQuota,_tmpRawDataHex,_tmpReported,_tmpSourceEid,_tmpPreviousEidCrc8,_tmpCurrentEidCrc8,_tmpLocationId,_tmpDistance,_tmpTrackable,_tmpTrackTrust,_tmpLocationBasis,_tmpSdkResponseCode,_tmpLocationRealType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses the same filter as getRecentSince but has no ORDER BY, so rows come back in whatever
   * order SQLite produces and callers must not rely on it.
   */
  @Override
  public List<FindMyBroadcast> getUpdatedSince(final long afterTime) {
    // Strict greater-than: with afterTime 1000, a row updated at exactly 1000 is left out, and
    // NULL times never match.
    final String _sql = "SELECT * FROM find_my_broadcast WHERE last_update_time > ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, afterTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "business_type");
      final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
      final int _cursorIndexOfProtocolVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol_version");
      final int _cursorIndexOfComponentInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "component_info");
      final int _cursorIndexOfEid = CursorUtil.getColumnIndexOrThrow(_cursor, "eid");
      final int _cursorIndexOfRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "rssi");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_time");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfComponentId = CursorUtil.getColumnIndexOrThrow(_cursor, "component_id");
      final int _cursorIndexOfTenthByte = CursorUtil.getColumnIndexOrThrow(_cursor, "tenth_byte");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfCoordinateType = CursorUtil.getColumnIndexOrThrow(_cursor, "coordinate_type");
      final int _cursorIndexOfLocationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "location_time");
      final int _cursorIndexOfLocationQuota = CursorUtil.getColumnIndexOrThrow(_cursor, "location_quota");
      final int _cursorIndexOfRawDataHex = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data_hex");
      final int _cursorIndexOfReported = CursorUtil.getColumnIndexOrThrow(_cursor, "reported");
      final int _cursorIndexOfSourceEid = CursorUtil.getColumnIndexOrThrow(_cursor, "source_eid");
      final int _cursorIndexOfPreviousEidCrc8 = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_eid_crc8");
      final int _cursorIndexOfCurrentEidCrc8 = CursorUtil.getColumnIndexOrThrow(_cursor, "current_eid_crc8");
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "location_id");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance_from_previous");
      final int _cursorIndexOfTrackable = CursorUtil.getColumnIndexOrThrow(_cursor, "adv_tracking");
      final int _cursorIndexOfTrackTrust = CursorUtil.getColumnIndexOrThrow(_cursor, "track_trust");
      final int _cursorIndexOfLocationBasis = CursorUtil.getColumnIndexOrThrow(_cursor, "location_basis");
      final int _cursorIndexOfSdkResponseCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_response_code");
      final int _cursorIndexOfLocationRealType = CursorUtil.getColumnIndexOrThrow(_cursor, "location_real_type");
      // Each matching row becomes one item, with no deduplication by fid or eid.
      final List<FindMyBroadcast> _result = new ArrayList<FindMyBroadcast>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FindMyBroadcast _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final int _tmpBusinessType;
        _tmpBusinessType = _cursor.getInt(_cursorIndexOfBusinessType);
        final String _tmpFid;
        if (_cursor.isNull(_cursorIndexOfFid)) {
          _tmpFid = null;
        } else {
          _tmpFid = _cursor.getString(_cursorIndexOfFid);
        }
        final int _tmpProtocolVersion;
        _tmpProtocolVersion = _cursor.getInt(_cursorIndexOfProtocolVersion);
        final String _tmpComponentInfo;
        if (_cursor.isNull(_cursorIndexOfComponentInfo)) {
          _tmpComponentInfo = null;
        } else {
          _tmpComponentInfo = _cursor.getString(_cursorIndexOfComponentInfo);
        }
        final String _tmpEid;
        if (_cursor.isNull(_cursorIndexOfEid)) {
          _tmpEid = null;
        } else {
          _tmpEid = _cursor.getString(_cursorIndexOfEid);
        }
        final Integer _tmpRssi;
        if (_cursor.isNull(_cursorIndexOfRssi)) {
          _tmpRssi = null;
        } else {
          _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
        }
        final Long _tmpLastUpdateTime;
        if (_cursor.isNull(_cursorIndexOfLastUpdateTime)) {
          _tmpLastUpdateTime = null;
        } else {
          _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        }
        final String _tmpMac;
        if (_cursor.isNull(_cursorIndexOfMac)) {
          _tmpMac = null;
        } else {
          _tmpMac = _cursor.getString(_cursorIndexOfMac);
        }
        final Integer _tmpComponentId;
        if (_cursor.isNull(_cursorIndexOfComponentId)) {
          _tmpComponentId = null;
        } else {
          _tmpComponentId = _cursor.getInt(_cursorIndexOfComponentId);
        }
        final Integer _tmpTenthByte;
        if (_cursor.isNull(_cursorIndexOfTenthByte)) {
          _tmpTenthByte = null;
        } else {
          _tmpTenthByte = _cursor.getInt(_cursorIndexOfTenthByte);
        }
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final Float _tmpAccuracy;
        if (_cursor.isNull(_cursorIndexOfAccuracy)) {
          _tmpAccuracy = null;
        } else {
          _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        }
        final String _tmpCoordinateType;
        if (_cursor.isNull(_cursorIndexOfCoordinateType)) {
          _tmpCoordinateType = null;
        } else {
          _tmpCoordinateType = _cursor.getString(_cursorIndexOfCoordinateType);
        }
        final Long _tmpLocationTime;
        if (_cursor.isNull(_cursorIndexOfLocationTime)) {
          _tmpLocationTime = null;
        } else {
          _tmpLocationTime = _cursor.getLong(_cursorIndexOfLocationTime);
        }
        final Integer _tmpLocationQuota;
        if (_cursor.isNull(_cursorIndexOfLocationQuota)) {
          _tmpLocationQuota = null;
        } else {
          _tmpLocationQuota = _cursor.getInt(_cursorIndexOfLocationQuota);
        }
        final String _tmpRawDataHex;
        if (_cursor.isNull(_cursorIndexOfRawDataHex)) {
          _tmpRawDataHex = null;
        } else {
          _tmpRawDataHex = _cursor.getString(_cursorIndexOfRawDataHex);
        }
        final int _tmpReported;
        _tmpReported = _cursor.getInt(_cursorIndexOfReported);
        final String _tmpSourceEid;
        if (_cursor.isNull(_cursorIndexOfSourceEid)) {
          _tmpSourceEid = null;
        } else {
          _tmpSourceEid = _cursor.getString(_cursorIndexOfSourceEid);
        }
        final byte _tmpPreviousEidCrc8;
        _tmpPreviousEidCrc8 = (byte) (_cursor.getShort(_cursorIndexOfPreviousEidCrc8));
        final byte _tmpCurrentEidCrc8;
        _tmpCurrentEidCrc8 = (byte) (_cursor.getShort(_cursorIndexOfCurrentEidCrc8));
        final int _tmpLocationId;
        _tmpLocationId = _cursor.getInt(_cursorIndexOfLocationId);
        final int _tmpDistance;
        _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
        final int _tmpTrackable;
        _tmpTrackable = _cursor.getInt(_cursorIndexOfTrackable);
        final int _tmpTrackTrust;
        _tmpTrackTrust = _cursor.getInt(_cursorIndexOfTrackTrust);
        final String _tmpLocationBasis;
        if (_cursor.isNull(_cursorIndexOfLocationBasis)) {
          _tmpLocationBasis = null;
        } else {
          _tmpLocationBasis = _cursor.getString(_cursorIndexOfLocationBasis);
        }
        final Integer _tmpSdkResponseCode;
        if (_cursor.isNull(_cursorIndexOfSdkResponseCode)) {
          _tmpSdkResponseCode = null;
        } else {
          _tmpSdkResponseCode = _cursor.getInt(_cursorIndexOfSdkResponseCode);
        }
        final String _tmpLocationRealType;
        if (_cursor.isNull(_cursorIndexOfLocationRealType)) {
          _tmpLocationRealType = null;
        } else {
          _tmpLocationRealType = _cursor.getString(_cursorIndexOfLocationRealType);
        }
        _item = new FindMyBroadcast(_tmpId,_tmpBusinessType,_tmpFid,_tmpProtocolVersion,_tmpComponentInfo,_tmpEid,_tmpRssi,_tmpLastUpdateTime,_tmpMac,_tmpComponentId,_tmpTenthByte,_tmpLatitude,_tmpLongitude,_tmpAccuracy,_tmpCoordinateType,_tmpLocationTime,_tmpLocationQuota,_tmpRawDataHex,_tmpReported,_tmpSourceEid,_tmpPreviousEidCrc8,_tmpCurrentEidCrc8,_tmpLocationId,_tmpDistance,_tmpTrackable,_tmpTrackTrust,_tmpLocationBasis,_tmpSdkResponseCode,_tmpLocationRealType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns business_type 514 rows whose current_eid_crc8 equals the given byte, newest first.
   * Many rows can share one of the 256 byte values, so the list can hold several matches.
   */
  @Override
  public List<FindMyBroadcast> getByCrc8(final byte crc8) {
    // Only current_eid_crc8 is tested. previous_eid_crc8 is stored, but no query in this class
    // filters on it.
    final String _sql = "SELECT * FROM find_my_broadcast WHERE current_eid_crc8 = ? "
            + " AND business_type = 514 ORDER BY last_update_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The byte is widened with sign extension, just like the adapters' bindLong, so a byte with
    // bits 0xC8 matches the stored -56.
    _statement.bindLong(_argIndex, crc8);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "business_type");
      final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
      final int _cursorIndexOfProtocolVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol_version");
      final int _cursorIndexOfComponentInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "component_info");
      final int _cursorIndexOfEid = CursorUtil.getColumnIndexOrThrow(_cursor, "eid");
      final int _cursorIndexOfRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "rssi");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_time");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfComponentId = CursorUtil.getColumnIndexOrThrow(_cursor, "component_id");
      final int _cursorIndexOfTenthByte = CursorUtil.getColumnIndexOrThrow(_cursor, "tenth_byte");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfCoordinateType = CursorUtil.getColumnIndexOrThrow(_cursor, "coordinate_type");
      final int _cursorIndexOfLocationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "location_time");
      final int _cursorIndexOfLocationQuota = CursorUtil.getColumnIndexOrThrow(_cursor, "location_quota");
      final int _cursorIndexOfRawDataHex = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data_hex");
      final int _cursorIndexOfReported = CursorUtil.getColumnIndexOrThrow(_cursor, "reported");
      final int _cursorIndexOfSourceEid = CursorUtil.getColumnIndexOrThrow(_cursor, "source_eid");
      final int _cursorIndexOfPreviousEidCrc8 = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_eid_crc8");
      final int _cursorIndexOfCurrentEidCrc8 = CursorUtil.getColumnIndexOrThrow(_cursor, "current_eid_crc8");
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "location_id");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance_from_previous");
      final int _cursorIndexOfTrackable = CursorUtil.getColumnIndexOrThrow(_cursor, "adv_tracking");
      final int _cursorIndexOfTrackTrust = CursorUtil.getColumnIndexOrThrow(_cursor, "track_trust");
      final int _cursorIndexOfLocationBasis = CursorUtil.getColumnIndexOrThrow(_cursor, "location_basis");
      final int _cursorIndexOfSdkResponseCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_response_code");
      final int _cursorIndexOfLocationRealType = CursorUtil.getColumnIndexOrThrow(_cursor, "location_real_type");
      // Rows come back ordered by last_update_time, newest first, for every collision on the check
      // byte.
      final List<FindMyBroadcast> _result = new ArrayList<FindMyBroadcast>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FindMyBroadcast _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final int _tmpBusinessType;
        _tmpBusinessType = _cursor.getInt(_cursorIndexOfBusinessType);
        final String _tmpFid;
        if (_cursor.isNull(_cursorIndexOfFid)) {
          _tmpFid = null;
        } else {
          _tmpFid = _cursor.getString(_cursorIndexOfFid);
        }
        final int _tmpProtocolVersion;
        _tmpProtocolVersion = _cursor.getInt(_cursorIndexOfProtocolVersion);
        final String _tmpComponentInfo;
        if (_cursor.isNull(_cursorIndexOfComponentInfo)) {
          _tmpComponentInfo = null;
        } else {
          _tmpComponentInfo = _cursor.getString(_cursorIndexOfComponentInfo);
        }
        final String _tmpEid;
        if (_cursor.isNull(_cursorIndexOfEid)) {
          _tmpEid = null;
        } else {
          _tmpEid = _cursor.getString(_cursorIndexOfEid);
        }
        final Integer _tmpRssi;
        if (_cursor.isNull(_cursorIndexOfRssi)) {
          _tmpRssi = null;
        } else {
          _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
        }
        final Long _tmpLastUpdateTime;
        if (_cursor.isNull(_cursorIndexOfLastUpdateTime)) {
          _tmpLastUpdateTime = null;
        } else {
          _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        }
        final String _tmpMac;
        if (_cursor.isNull(_cursorIndexOfMac)) {
          _tmpMac = null;
        } else {
          _tmpMac = _cursor.getString(_cursorIndexOfMac);
        }
        final Integer _tmpComponentId;
        if (_cursor.isNull(_cursorIndexOfComponentId)) {
          _tmpComponentId = null;
        } else {
          _tmpComponentId = _cursor.getInt(_cursorIndexOfComponentId);
        }
        final Integer _tmpTenthByte;
        if (_cursor.isNull(_cursorIndexOfTenthByte)) {
          _tmpTenthByte = null;
        } else {
          _tmpTenthByte = _cursor.getInt(_cursorIndexOfTenthByte);
        }
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final Float _tmpAccuracy;
        if (_cursor.isNull(_cursorIndexOfAccuracy)) {
          _tmpAccuracy = null;
        } else {
          _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        }
        final String _tmpCoordinateType;
        if (_cursor.isNull(_cursorIndexOfCoordinateType)) {
          _tmpCoordinateType = null;
        } else {
          _tmpCoordinateType = _cursor.getString(_cursorIndexOfCoordinateType);
        }
        final Long _tmpLocationTime;
        if (_cursor.isNull(_cursorIndexOfLocationTime)) {
          _tmpLocationTime = null;
        } else {
          _tmpLocationTime = _cursor.getLong(_cursorIndexOfLocationTime);
        }
        final Integer _tmpLocationQuota;
        if (_cursor.isNull(_cursorIndexOfLocationQuota)) {
          _tmpLocationQuota = null;
        } else {
          _tmpLocationQuota = _cursor.getInt(_cursorIndexOfLocationQuota);
        }
        final String _tmpRawDataHex;
        if (_cursor.isNull(_cursorIndexOfRawDataHex)) {
          _tmpRawDataHex = null;
        } else {
          _tmpRawDataHex = _cursor.getString(_cursorIndexOfRawDataHex);
        }
        final int _tmpReported;
        _tmpReported = _cursor.getInt(_cursorIndexOfReported);
        final String _tmpSourceEid;
        if (_cursor.isNull(_cursorIndexOfSourceEid)) {
          _tmpSourceEid = null;
        } else {
          _tmpSourceEid = _cursor.getString(_cursorIndexOfSourceEid);
        }
        final byte _tmpPreviousEidCrc8;
        _tmpPreviousEidCrc8 = (byte) (_cursor.getShort(_cursorIndexOfPreviousEidCrc8));
        final byte _tmpCurrentEidCrc8;
        // On every row returned, this byte equals the crc8 argument, because write and query widen
        // it the same way.
        _tmpCurrentEidCrc8 = (byte) (_cursor.getShort(_cursorIndexOfCurrentEidCrc8));
        final int _tmpLocationId;
        _tmpLocationId = _cursor.getInt(_cursorIndexOfLocationId);
        final int _tmpDistance;
        _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
        final int _tmpTrackable;
        _tmpTrackable = _cursor.getInt(_cursorIndexOfTrackable);
        final int _tmpTrackTrust;
        _tmpTrackTrust = _cursor.getInt(_cursorIndexOfTrackTrust);
        final String _tmpLocationBasis;
        if (_cursor.isNull(_cursorIndexOfLocationBasis)) {
          _tmpLocationBasis = null;
        } else {
          _tmpLocationBasis = _cursor.getString(_cursorIndexOfLocationBasis);
        }
        final Integer _tmpSdkResponseCode;
        if (_cursor.isNull(_cursorIndexOfSdkResponseCode)) {
          _tmpSdkResponseCode = null;
        } else {
          _tmpSdkResponseCode = _cursor.getInt(_cursorIndexOfSdkResponseCode);
        }
        final String _tmpLocationRealType;
        if (_cursor.isNull(_cursorIndexOfLocationRealType)) {
          _tmpLocationRealType = null;
        } else {
          _tmpLocationRealType = _cursor.getString(_cursorIndexOfLocationRealType);
        }
        _item = new FindMyBroadcast(_tmpId,_tmpBusinessType,_tmpFid,_tmpProtocolVersion,_tmpComponentInfo,_tmpEid,_tmpRssi,_tmpLastUpdateTime,_tmpMac,_tmpComponentId,_tmpTenthByte,_tmpLatitude,_tmpLongitude,_tmpAccuracy,_tmpCoordinateType,_tmpLocationTime,_tmpLocationQuota,_tmpRawDataHex,_tmpReported,_tmpSourceEid,_tmpPreviousEidCrc8,_tmpCurrentEidCrc8,_tmpLocationId,_tmpDistance,_tmpTrackable,_tmpTrackTrust,_tmpLocationBasis,_tmpSdkResponseCode,_tmpLocationRealType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the most recently updated row for a fid across all business types. It returns null
   * when no row exists or when fid is null.
   */
  @Override
  public FindMyBroadcast getLatestByFid(final String fid) {
    // LIMIT 1 together with moveToFirst reads at most one row. When two rows share the newest
    // last_update_time, SQLite picks which one comes back.
    final String _sql = "SELECT * FROM find_my_broadcast WHERE fid = ? ORDER BY last_update_time DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (fid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "business_type");
      final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
      final int _cursorIndexOfProtocolVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol_version");
      final int _cursorIndexOfComponentInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "component_info");
      final int _cursorIndexOfEid = CursorUtil.getColumnIndexOrThrow(_cursor, "eid");
      final int _cursorIndexOfRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "rssi");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_time");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfComponentId = CursorUtil.getColumnIndexOrThrow(_cursor, "component_id");
      final int _cursorIndexOfTenthByte = CursorUtil.getColumnIndexOrThrow(_cursor, "tenth_byte");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfCoordinateType = CursorUtil.getColumnIndexOrThrow(_cursor, "coordinate_type");
      final int _cursorIndexOfLocationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "location_time");
      final int _cursorIndexOfLocationQuota = CursorUtil.getColumnIndexOrThrow(_cursor, "location_quota");
      final int _cursorIndexOfRawDataHex = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data_hex");
      final int _cursorIndexOfReported = CursorUtil.getColumnIndexOrThrow(_cursor, "reported");
      final int _cursorIndexOfSourceEid = CursorUtil.getColumnIndexOrThrow(_cursor, "source_eid");
      final int _cursorIndexOfPreviousEidCrc8 = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_eid_crc8");
      final int _cursorIndexOfCurrentEidCrc8 = CursorUtil.getColumnIndexOrThrow(_cursor, "current_eid_crc8");
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "location_id");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance_from_previous");
      final int _cursorIndexOfTrackable = CursorUtil.getColumnIndexOrThrow(_cursor, "adv_tracking");
      final int _cursorIndexOfTrackTrust = CursorUtil.getColumnIndexOrThrow(_cursor, "track_trust");
      final int _cursorIndexOfLocationBasis = CursorUtil.getColumnIndexOrThrow(_cursor, "location_basis");
      final int _cursorIndexOfSdkResponseCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_response_code");
      final int _cursorIndexOfLocationRealType = CursorUtil.getColumnIndexOrThrow(_cursor, "location_real_type");
      // Holds either the single built entity or null; it is assigned exactly once in the branch
      // below.
      final FindMyBroadcast _result;
      // moveToFirst returns false on an empty result, which is the only way this method returns
      // null.
      if (_cursor.moveToFirst()) {
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final int _tmpBusinessType;
        _tmpBusinessType = _cursor.getInt(_cursorIndexOfBusinessType);
        final String _tmpFid;
        if (_cursor.isNull(_cursorIndexOfFid)) {
          _tmpFid = null;
        } else {
          _tmpFid = _cursor.getString(_cursorIndexOfFid);
        }
        final int _tmpProtocolVersion;
        _tmpProtocolVersion = _cursor.getInt(_cursorIndexOfProtocolVersion);
        final String _tmpComponentInfo;
        if (_cursor.isNull(_cursorIndexOfComponentInfo)) {
          _tmpComponentInfo = null;
        } else {
          _tmpComponentInfo = _cursor.getString(_cursorIndexOfComponentInfo);
        }
        final String _tmpEid;
        if (_cursor.isNull(_cursorIndexOfEid)) {
          _tmpEid = null;
        } else {
          _tmpEid = _cursor.getString(_cursorIndexOfEid);
        }
        final Integer _tmpRssi;
        if (_cursor.isNull(_cursorIndexOfRssi)) {
          _tmpRssi = null;
        } else {
          _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
        }
        final Long _tmpLastUpdateTime;
        if (_cursor.isNull(_cursorIndexOfLastUpdateTime)) {
          _tmpLastUpdateTime = null;
        } else {
          _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        }
        final String _tmpMac;
        if (_cursor.isNull(_cursorIndexOfMac)) {
          _tmpMac = null;
        } else {
          _tmpMac = _cursor.getString(_cursorIndexOfMac);
        }
        final Integer _tmpComponentId;
        if (_cursor.isNull(_cursorIndexOfComponentId)) {
          _tmpComponentId = null;
        } else {
          _tmpComponentId = _cursor.getInt(_cursorIndexOfComponentId);
        }
        final Integer _tmpTenthByte;
        if (_cursor.isNull(_cursorIndexOfTenthByte)) {
          _tmpTenthByte = null;
        } else {
          _tmpTenthByte = _cursor.getInt(_cursorIndexOfTenthByte);
        }
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final Float _tmpAccuracy;
        if (_cursor.isNull(_cursorIndexOfAccuracy)) {
          _tmpAccuracy = null;
        } else {
          _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        }
        final String _tmpCoordinateType;
        if (_cursor.isNull(_cursorIndexOfCoordinateType)) {
          _tmpCoordinateType = null;
        } else {
          _tmpCoordinateType = _cursor.getString(_cursorIndexOfCoordinateType);
        }
        final Long _tmpLocationTime;
        if (_cursor.isNull(_cursorIndexOfLocationTime)) {
          _tmpLocationTime = null;
        } else {
          _tmpLocationTime = _cursor.getLong(_cursorIndexOfLocationTime);
        }
        final Integer _tmpLocationQuota;
        if (_cursor.isNull(_cursorIndexOfLocationQuota)) {
          _tmpLocationQuota = null;
        } else {
          _tmpLocationQuota = _cursor.getInt(_cursorIndexOfLocationQuota);
        }
        final String _tmpRawDataHex;
        if (_cursor.isNull(_cursorIndexOfRawDataHex)) {
          _tmpRawDataHex = null;
        } else {
          _tmpRawDataHex = _cursor.getString(_cursorIndexOfRawDataHex);
        }
        final int _tmpReported;
        _tmpReported = _cursor.getInt(_cursorIndexOfReported);
        final String _tmpSourceEid;
        if (_cursor.isNull(_cursorIndexOfSourceEid)) {
          _tmpSourceEid = null;
        } else {
          _tmpSourceEid = _cursor.getString(_cursorIndexOfSourceEid);
        }
        final byte _tmpPreviousEidCrc8;
        _tmpPreviousEidCrc8 = (byte) (_cursor.getShort(_cursorIndexOfPreviousEidCrc8));
        final byte _tmpCurrentEidCrc8;
        _tmpCurrentEidCrc8 = (byte) (_cursor.getShort(_cursorIndexOfCurrentEidCrc8));
        final int _tmpLocationId;
        _tmpLocationId = _cursor.getInt(_cursorIndexOfLocationId);
        final int _tmpDistance;
        _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
        final int _tmpTrackable;
        _tmpTrackable = _cursor.getInt(_cursorIndexOfTrackable);
        final int _tmpTrackTrust;
        _tmpTrackTrust = _cursor.getInt(_cursorIndexOfTrackTrust);
        final String _tmpLocationBasis;
        if (_cursor.isNull(_cursorIndexOfLocationBasis)) {
          _tmpLocationBasis = null;
        } else {
          _tmpLocationBasis = _cursor.getString(_cursorIndexOfLocationBasis);
        }
        final Integer _tmpSdkResponseCode;
        if (_cursor.isNull(_cursorIndexOfSdkResponseCode)) {
          _tmpSdkResponseCode = null;
        } else {
          _tmpSdkResponseCode = _cursor.getInt(_cursorIndexOfSdkResponseCode);
        }
        final String _tmpLocationRealType;
        if (_cursor.isNull(_cursorIndexOfLocationRealType)) {
          _tmpLocationRealType = null;
        } else {
          _tmpLocationRealType = _cursor.getString(_cursorIndexOfLocationRealType);
        }
        _result = new FindMyBroadcast(_tmpId,_tmpBusinessType,_tmpFid,_tmpProtocolVersion,_tmpComponentInfo,_tmpEid,_tmpRssi,_tmpLastUpdateTime,_tmpMac,_tmpComponentId,_tmpTenthByte,_tmpLatitude,_tmpLongitude,_tmpAccuracy,_tmpCoordinateType,_tmpLocationTime,_tmpLocationQuota,_tmpRawDataHex,_tmpReported,_tmpSourceEid,_tmpPreviousEidCrc8,_tmpCurrentEidCrc8,_tmpLocationId,_tmpDistance,_tmpTrackable,_tmpTrackTrust,_tmpLocationBasis,_tmpSdkResponseCode,_tmpLocationRealType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Marks every row of one business type as reported and stamps them all with timestamp. Returns
   * the number of rows touched, including rows that were already marked.
   */
  @Override
  public int markReported(final int businessType, final long timestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkReported.acquire();
    int _argIndex = 1;
    // Binding follows placeholder order, not parameter order: index 1 is the SET value timestamp
    // and index 2 is the WHERE business type. Swapping them would compare business_type against a
    // timestamp and stamp rows with the type number.
    _stmt.bindLong(_argIndex, timestamp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, businessType);
    try {
      __db.beginTransaction();
      try {
        // Rows that already carry the 1 bit still match and count, and their last_update_time
        // moves to the new timestamp.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfMarkReported.release(_stmt);
    }
  }

  /**
   * Returns the newest row for a fid and component, updated after afterTime, that has a non-empty
   * mac, or null when no row qualifies.
   */
  @Override
  public FindMyBroadcast getLatestByFidAndComponent(final String fid, final String componentId,
      final long afterTime) {
    // mac IS NOT NULL AND mac != '' skips rows without a usable MAC even when they are newer, so
    // the most recent row that has one wins. No business_type filter applies.
    final String _sql = "SELECT * FROM find_my_broadcast WHERE fid = ? AND component_id = ? AND last_update_time > ? AND mac IS NOT NULL AND mac != '' ORDER BY last_update_time DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (fid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fid);
    }
    _argIndex = 2;
    // componentId is bound as text. A null componentId, like a null fid, can never satisfy = and
    // makes the method return null.
    if (componentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, componentId);
    }
    _argIndex = 3;
    // afterTime bounds last_update_time strictly, so a row updated at exactly afterTime is not
    // returned.
    _statement.bindLong(_argIndex, afterTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "business_type");
      final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
      final int _cursorIndexOfProtocolVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol_version");
      final int _cursorIndexOfComponentInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "component_info");
      final int _cursorIndexOfEid = CursorUtil.getColumnIndexOrThrow(_cursor, "eid");
      final int _cursorIndexOfRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "rssi");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_time");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfComponentId = CursorUtil.getColumnIndexOrThrow(_cursor, "component_id");
      final int _cursorIndexOfTenthByte = CursorUtil.getColumnIndexOrThrow(_cursor, "tenth_byte");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfCoordinateType = CursorUtil.getColumnIndexOrThrow(_cursor, "coordinate_type");
      final int _cursorIndexOfLocationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "location_time");
      final int _cursorIndexOfLocationQuota = CursorUtil.getColumnIndexOrThrow(_cursor, "location_quota");
      final int _cursorIndexOfRawDataHex = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data_hex");
      final int _cursorIndexOfReported = CursorUtil.getColumnIndexOrThrow(_cursor, "reported");
      final int _cursorIndexOfSourceEid = CursorUtil.getColumnIndexOrThrow(_cursor, "source_eid");
      final int _cursorIndexOfPreviousEidCrc8 = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_eid_crc8");
      final int _cursorIndexOfCurrentEidCrc8 = CursorUtil.getColumnIndexOrThrow(_cursor, "current_eid_crc8");
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "location_id");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance_from_previous");
      final int _cursorIndexOfTrackable = CursorUtil.getColumnIndexOrThrow(_cursor, "adv_tracking");
      final int _cursorIndexOfTrackTrust = CursorUtil.getColumnIndexOrThrow(_cursor, "track_trust");
      final int _cursorIndexOfLocationBasis = CursorUtil.getColumnIndexOrThrow(_cursor, "location_basis");
      final int _cursorIndexOfSdkResponseCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_response_code");
      final int _cursorIndexOfLocationRealType = CursorUtil.getColumnIndexOrThrow(_cursor, "location_real_type");
      // Built only when the cursor has a row; otherwise null, as in getLatestByFid.
      final FindMyBroadcast _result;
      if (_cursor.moveToFirst()) {
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final int _tmpBusinessType;
        _tmpBusinessType = _cursor.getInt(_cursorIndexOfBusinessType);
        final String _tmpFid;
        if (_cursor.isNull(_cursorIndexOfFid)) {
          _tmpFid = null;
        } else {
          _tmpFid = _cursor.getString(_cursorIndexOfFid);
        }
        final int _tmpProtocolVersion;
        _tmpProtocolVersion = _cursor.getInt(_cursorIndexOfProtocolVersion);
        final String _tmpComponentInfo;
        if (_cursor.isNull(_cursorIndexOfComponentInfo)) {
          _tmpComponentInfo = null;
        } else {
          _tmpComponentInfo = _cursor.getString(_cursorIndexOfComponentInfo);
        }
        final String _tmpEid;
        if (_cursor.isNull(_cursorIndexOfEid)) {
          _tmpEid = null;
        } else {
          _tmpEid = _cursor.getString(_cursorIndexOfEid);
        }
        final Integer _tmpRssi;
        if (_cursor.isNull(_cursorIndexOfRssi)) {
          _tmpRssi = null;
        } else {
          _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
        }
        final Long _tmpLastUpdateTime;
        if (_cursor.isNull(_cursorIndexOfLastUpdateTime)) {
          _tmpLastUpdateTime = null;
        } else {
          _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        }
        final String _tmpMac;
        if (_cursor.isNull(_cursorIndexOfMac)) {
          _tmpMac = null;
        } else {
          // The filter ensures mac is neither NULL nor empty on the returned row, so this branch
          // always reads a non-empty string.
          _tmpMac = _cursor.getString(_cursorIndexOfMac);
        }
        final Integer _tmpComponentId;
        if (_cursor.isNull(_cursorIndexOfComponentId)) {
          _tmpComponentId = null;
        } else {
          _tmpComponentId = _cursor.getInt(_cursorIndexOfComponentId);
        }
        final Integer _tmpTenthByte;
        if (_cursor.isNull(_cursorIndexOfTenthByte)) {
          _tmpTenthByte = null;
        } else {
          _tmpTenthByte = _cursor.getInt(_cursorIndexOfTenthByte);
        }
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final Float _tmpAccuracy;
        if (_cursor.isNull(_cursorIndexOfAccuracy)) {
          _tmpAccuracy = null;
        } else {
          _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        }
        final String _tmpCoordinateType;
        if (_cursor.isNull(_cursorIndexOfCoordinateType)) {
          _tmpCoordinateType = null;
        } else {
          _tmpCoordinateType = _cursor.getString(_cursorIndexOfCoordinateType);
        }
        final Long _tmpLocationTime;
        if (_cursor.isNull(_cursorIndexOfLocationTime)) {
          _tmpLocationTime = null;
        } else {
          _tmpLocationTime = _cursor.getLong(_cursorIndexOfLocationTime);
        }
        final Integer _tmpLocationQuota;
        if (_cursor.isNull(_cursorIndexOfLocationQuota)) {
          _tmpLocationQuota = null;
        } else {
          _tmpLocationQuota = _cursor.getInt(_cursorIndexOfLocationQuota);
        }
        final String _tmpRawDataHex;
        if (_cursor.isNull(_cursorIndexOfRawDataHex)) {
          _tmpRawDataHex = null;
        } else {
          _tmpRawDataHex = _cursor.getString(_cursorIndexOfRawDataHex);
        }
        final int _tmpReported;
        _tmpReported = _cursor.getInt(_cursorIndexOfReported);
        final String _tmpSourceEid;
        if (_cursor.isNull(_cursorIndexOfSourceEid)) {
          _tmpSourceEid = null;
        } else {
          _tmpSourceEid = _cursor.getString(_cursorIndexOfSourceEid);
        }
        final byte _tmpPreviousEidCrc8;
        _tmpPreviousEidCrc8 = (byte) (_cursor.getShort(_cursorIndexOfPreviousEidCrc8));
        final byte _tmpCurrentEidCrc8;
        _tmpCurrentEidCrc8 = (byte) (_cursor.getShort(_cursorIndexOfCurrentEidCrc8));
        final int _tmpLocationId;
        _tmpLocationId = _cursor.getInt(_cursorIndexOfLocationId);
        final int _tmpDistance;
        _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
        final int _tmpTrackable;
        _tmpTrackable = _cursor.getInt(_cursorIndexOfTrackable);
        final int _tmpTrackTrust;
        _tmpTrackTrust = _cursor.getInt(_cursorIndexOfTrackTrust);
        final String _tmpLocationBasis;
        if (_cursor.isNull(_cursorIndexOfLocationBasis)) {
          _tmpLocationBasis = null;
        } else {
          _tmpLocationBasis = _cursor.getString(_cursorIndexOfLocationBasis);
        }
        final Integer _tmpSdkResponseCode;
        if (_cursor.isNull(_cursorIndexOfSdkResponseCode)) {
          _tmpSdkResponseCode = null;
        } else {
          _tmpSdkResponseCode = _cursor.getInt(_cursorIndexOfSdkResponseCode);
        }
        final String _tmpLocationRealType;
        if (_cursor.isNull(_cursorIndexOfLocationRealType)) {
          _tmpLocationRealType = null;
        } else {
          _tmpLocationRealType = _cursor.getString(_cursorIndexOfLocationRealType);
        }
        _result = new FindMyBroadcast(_tmpId,_tmpBusinessType,_tmpFid,_tmpProtocolVersion,_tmpComponentInfo,_tmpEid,_tmpRssi,_tmpLastUpdateTime,_tmpMac,_tmpComponentId,_tmpTenthByte,_tmpLatitude,_tmpLongitude,_tmpAccuracy,_tmpCoordinateType,_tmpLocationTime,_tmpLocationQuota,_tmpRawDataHex,_tmpReported,_tmpSourceEid,_tmpPreviousEidCrc8,_tmpCurrentEidCrc8,_tmpLocationId,_tmpDistance,_tmpTrackable,_tmpTrackTrust,_tmpLocationBasis,_tmpSdkResponseCode,_tmpLocationRealType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts rows for one eid that have location_quota = 1 and a location_time strictly after
   * afterTime.
   */
  @Override
  public int countLocationQuotaByEid(final String eid, final long afterTime) {
    // location_time, not last_update_time, bounds this count, so markReported's timestamp never
    // moves rows into or out of it. Rows with NULL location_time or location_quota are never
    // counted.
    final String _sql = "SELECT COUNT(*) FROM find_my_broadcast WHERE eid = ? AND location_quota = 1 AND location_time > ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (eid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eid);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, afterTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields exactly one row, so the else branch is only a fallback that returns
      // 0.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns business_type 514 rows whose eid column matches, newest update first.
   */
  @Override
  public List<FindMyBroadcast> getByEid(final String eid) {
    // Matches eid, not source_eid as getBySourceEid does; they are separate columns and are
    // filtered independently.
    final String _sql = "SELECT * FROM find_my_broadcast WHERE eid = ? "
            + " AND business_type = 514 ORDER BY last_update_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (eid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "business_type");
      final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
      final int _cursorIndexOfProtocolVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol_version");
      final int _cursorIndexOfComponentInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "component_info");
      final int _cursorIndexOfEid = CursorUtil.getColumnIndexOrThrow(_cursor, "eid");
      final int _cursorIndexOfRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "rssi");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_time");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfComponentId = CursorUtil.getColumnIndexOrThrow(_cursor, "component_id");
      final int _cursorIndexOfTenthByte = CursorUtil.getColumnIndexOrThrow(_cursor, "tenth_byte");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfCoordinateType = CursorUtil.getColumnIndexOrThrow(_cursor, "coordinate_type");
      final int _cursorIndexOfLocationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "location_time");
      final int _cursorIndexOfLocationQuota = CursorUtil.getColumnIndexOrThrow(_cursor, "location_quota");
      final int _cursorIndexOfRawDataHex = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data_hex");
      final int _cursorIndexOfReported = CursorUtil.getColumnIndexOrThrow(_cursor, "reported");
      final int _cursorIndexOfSourceEid = CursorUtil.getColumnIndexOrThrow(_cursor, "source_eid");
      final int _cursorIndexOfPreviousEidCrc8 = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_eid_crc8");
      final int _cursorIndexOfCurrentEidCrc8 = CursorUtil.getColumnIndexOrThrow(_cursor, "current_eid_crc8");
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "location_id");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance_from_previous");
      final int _cursorIndexOfTrackable = CursorUtil.getColumnIndexOrThrow(_cursor, "adv_tracking");
      final int _cursorIndexOfTrackTrust = CursorUtil.getColumnIndexOrThrow(_cursor, "track_trust");
      final int _cursorIndexOfLocationBasis = CursorUtil.getColumnIndexOrThrow(_cursor, "location_basis");
      final int _cursorIndexOfSdkResponseCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_response_code");
      final int _cursorIndexOfLocationRealType = CursorUtil.getColumnIndexOrThrow(_cursor, "location_real_type");
      final List<FindMyBroadcast> _result = new ArrayList<FindMyBroadcast>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FindMyBroadcast _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final int _tmpBusinessType;
        _tmpBusinessType = _cursor.getInt(_cursorIndexOfBusinessType);
        final String _tmpFid;
        if (_cursor.isNull(_cursorIndexOfFid)) {
          _tmpFid = null;
        } else {
          _tmpFid = _cursor.getString(_cursorIndexOfFid);
        }
        final int _tmpProtocolVersion;
        _tmpProtocolVersion = _cursor.getInt(_cursorIndexOfProtocolVersion);
        final String _tmpComponentInfo;
        if (_cursor.isNull(_cursorIndexOfComponentInfo)) {
          _tmpComponentInfo = null;
        } else {
          _tmpComponentInfo = _cursor.getString(_cursorIndexOfComponentInfo);
        }
        final String _tmpEid;
        if (_cursor.isNull(_cursorIndexOfEid)) {
          _tmpEid = null;
        } else {
          _tmpEid = _cursor.getString(_cursorIndexOfEid);
        }
        final Integer _tmpRssi;
        if (_cursor.isNull(_cursorIndexOfRssi)) {
          _tmpRssi = null;
        } else {
          _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
        }
        final Long _tmpLastUpdateTime;
        if (_cursor.isNull(_cursorIndexOfLastUpdateTime)) {
          _tmpLastUpdateTime = null;
        } else {
          _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        }
        final String _tmpMac;
        if (_cursor.isNull(_cursorIndexOfMac)) {
          _tmpMac = null;
        } else {
          _tmpMac = _cursor.getString(_cursorIndexOfMac);
        }
        final Integer _tmpComponentId;
        if (_cursor.isNull(_cursorIndexOfComponentId)) {
          _tmpComponentId = null;
        } else {
          _tmpComponentId = _cursor.getInt(_cursorIndexOfComponentId);
        }
        final Integer _tmpTenthByte;
        if (_cursor.isNull(_cursorIndexOfTenthByte)) {
          _tmpTenthByte = null;
        } else {
          _tmpTenthByte = _cursor.getInt(_cursorIndexOfTenthByte);
        }
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final Float _tmpAccuracy;
        if (_cursor.isNull(_cursorIndexOfAccuracy)) {
          _tmpAccuracy = null;
        } else {
          _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        }
        final String _tmpCoordinateType;
        if (_cursor.isNull(_cursorIndexOfCoordinateType)) {
          _tmpCoordinateType = null;
        } else {
          _tmpCoordinateType = _cursor.getString(_cursorIndexOfCoordinateType);
        }
        final Long _tmpLocationTime;
        if (_cursor.isNull(_cursorIndexOfLocationTime)) {
          _tmpLocationTime = null;
        } else {
          _tmpLocationTime = _cursor.getLong(_cursorIndexOfLocationTime);
        }
        final Integer _tmpLocationQuota;
        if (_cursor.isNull(_cursorIndexOfLocationQuota)) {
          _tmpLocationQuota = null;
        } else {
          _tmpLocationQuota = _cursor.getInt(_cursorIndexOfLocationQuota);
        }
        final String _tmpRawDataHex;
        if (_cursor.isNull(_cursorIndexOfRawDataHex)) {
          _tmpRawDataHex = null;
        } else {
          _tmpRawDataHex = _cursor.getString(_cursorIndexOfRawDataHex);
        }
        final int _tmpReported;
        // reported is returned unfiltered here, so both marked and unmarked rows for the eid
        // appear.
        _tmpReported = _cursor.getInt(_cursorIndexOfReported);
        final String _tmpSourceEid;
        if (_cursor.isNull(_cursorIndexOfSourceEid)) {
          _tmpSourceEid = null;
        } else {
          _tmpSourceEid = _cursor.getString(_cursorIndexOfSourceEid);
        }
        final byte _tmpPreviousEidCrc8;
        _tmpPreviousEidCrc8 = (byte) (_cursor.getShort(_cursorIndexOfPreviousEidCrc8));
        final byte _tmpCurrentEidCrc8;
        _tmpCurrentEidCrc8 = (byte) (_cursor.getShort(_cursorIndexOfCurrentEidCrc8));
        final int _tmpLocationId;
        _tmpLocationId = _cursor.getInt(_cursorIndexOfLocationId);
        final int _tmpDistance;
        _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
        final int _tmpTrackable;
        _tmpTrackable = _cursor.getInt(_cursorIndexOfTrackable);
        final int _tmpTrackTrust;
        _tmpTrackTrust = _cursor.getInt(_cursorIndexOfTrackTrust);
        final String _tmpLocationBasis;
        if (_cursor.isNull(_cursorIndexOfLocationBasis)) {
          _tmpLocationBasis = null;
        } else {
          _tmpLocationBasis = _cursor.getString(_cursorIndexOfLocationBasis);
        }
        final Integer _tmpSdkResponseCode;
        if (_cursor.isNull(_cursorIndexOfSdkResponseCode)) {
          _tmpSdkResponseCode = null;
        } else {
          _tmpSdkResponseCode = _cursor.getInt(_cursorIndexOfSdkResponseCode);
        }
        final String _tmpLocationRealType;
        if (_cursor.isNull(_cursorIndexOfLocationRealType)) {
          _tmpLocationRealType = null;
        } else {
          _tmpLocationRealType = _cursor.getString(_cursorIndexOfLocationRealType);
        }
        _item = new FindMyBroadcast(_tmpId,_tmpBusinessType,_tmpFid,_tmpProtocolVersion,_tmpComponentInfo,_tmpEid,_tmpRssi,_tmpLastUpdateTime,_tmpMac,_tmpComponentId,_tmpTenthByte,_tmpLatitude,_tmpLongitude,_tmpAccuracy,_tmpCoordinateType,_tmpLocationTime,_tmpLocationQuota,_tmpRawDataHex,_tmpReported,_tmpSourceEid,_tmpPreviousEidCrc8,_tmpCurrentEidCrc8,_tmpLocationId,_tmpDistance,_tmpTrackable,_tmpTrackTrust,_tmpLocationBasis,_tmpSdkResponseCode,_tmpLocationRealType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Inserts or overwrites through the REPLACE adapter and returns the rowid of the newly written
   * row. On a conflict the old row is deleted first, so nothing from it carries over.
   */
  @Override
  public long insertOrReplace(final FindMyBroadcast broadcast) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The insert and any replace-delete happen inside one transaction, so a failure leaves the
      // old row in place.
      final long _result = __insertionAdapterOfOrReplaceAsFindMyBroadcast.insertAndReturnId(broadcast);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Tells whether any row of any business type has this eid; a null eid always yields false.
   */
  @Override
  public boolean existsByEid(final String eid) {
    // COUNT(*) > 0 makes SQLite return 1 or 0, which the code below turns into a boolean.
    final String _sql = "SELECT COUNT(*) > 0 FROM find_my_broadcast WHERE eid = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (eid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        // Any non-zero value counts as true; the expression can only produce 1 or 0.
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts rows across all eids that have location_quota = 1 and a location_time after afterTime.
   */
  @Override
  public int countLocationQuota(final long afterTime) {
    // With afterTime 1000, a quota-1 row at 1500 counts, while a quota-1 row at exactly 1000 does
    // not, and neither does a quota-2 row at 1500.
    final String _sql = "SELECT COUNT(*) FROM find_my_broadcast WHERE location_quota = 1 AND location_time > ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, afterTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes rows whose last_update_time is strictly below threshold. It returns nothing, so
   * callers cannot see how many rows went.
   */
  @Override
  public void deleteOlderThan(final long threshold) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderThan.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, threshold);
    try {
      __db.beginTransaction();
      try {
        // The changed-row count is discarded. A failure still throws and rolls back through
        // endTransaction.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteOlderThan.release(_stmt);
    }
  }

  /**
   * Deletes all rows for a fid in one transaction and returns the count; a null fid removes
   * nothing.
   */
  @Override
  public int deleteByFid(final String fid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFid.acquire();
    int _argIndex = 1;
    if (fid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fid);
    }
    try {
      __db.beginTransaction();
      try {
        // The count includes rows of every business type that share the fid.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByFid.release(_stmt);
    }
  }

  /**
   * Returns business_type 514 rows for one source_eid updated strictly after afterTime, newest
   * first: getBySourceEid narrowed to a time window.
   */
  @Override
  public List<FindMyBroadcast> getBySourceSince(final String sourceEid, final long afterTime) {
    // A row stamped by markReported counts as updated at the mark time, so it can enter this
    // window later than the broadcast itself was seen.
    final String _sql = "SELECT * FROM find_my_broadcast WHERE source_eid = ? "
            + " AND last_update_time > ? AND business_type = 514 ORDER BY last_update_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (sourceEid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sourceEid);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, afterTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "business_type");
      final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
      final int _cursorIndexOfProtocolVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol_version");
      final int _cursorIndexOfComponentInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "component_info");
      final int _cursorIndexOfEid = CursorUtil.getColumnIndexOrThrow(_cursor, "eid");
      final int _cursorIndexOfRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "rssi");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_time");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfComponentId = CursorUtil.getColumnIndexOrThrow(_cursor, "component_id");
      final int _cursorIndexOfTenthByte = CursorUtil.getColumnIndexOrThrow(_cursor, "tenth_byte");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfCoordinateType = CursorUtil.getColumnIndexOrThrow(_cursor, "coordinate_type");
      final int _cursorIndexOfLocationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "location_time");
      final int _cursorIndexOfLocationQuota = CursorUtil.getColumnIndexOrThrow(_cursor, "location_quota");
      final int _cursorIndexOfRawDataHex = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data_hex");
      final int _cursorIndexOfReported = CursorUtil.getColumnIndexOrThrow(_cursor, "reported");
      final int _cursorIndexOfSourceEid = CursorUtil.getColumnIndexOrThrow(_cursor, "source_eid");
      final int _cursorIndexOfPreviousEidCrc8 = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_eid_crc8");
      final int _cursorIndexOfCurrentEidCrc8 = CursorUtil.getColumnIndexOrThrow(_cursor, "current_eid_crc8");
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "location_id");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance_from_previous");
      final int _cursorIndexOfTrackable = CursorUtil.getColumnIndexOrThrow(_cursor, "adv_tracking");
      final int _cursorIndexOfTrackTrust = CursorUtil.getColumnIndexOrThrow(_cursor, "track_trust");
      final int _cursorIndexOfLocationBasis = CursorUtil.getColumnIndexOrThrow(_cursor, "location_basis");
      final int _cursorIndexOfSdkResponseCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_response_code");
      final int _cursorIndexOfLocationRealType = CursorUtil.getColumnIndexOrThrow(_cursor, "location_real_type");
      // Sized from the cursor count; a null sourceEid gives zero rows and an empty list.
      final List<FindMyBroadcast> _result = new ArrayList<FindMyBroadcast>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FindMyBroadcast _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final int _tmpBusinessType;
        _tmpBusinessType = _cursor.getInt(_cursorIndexOfBusinessType);
        final String _tmpFid;
        if (_cursor.isNull(_cursorIndexOfFid)) {
          _tmpFid = null;
        } else {
          _tmpFid = _cursor.getString(_cursorIndexOfFid);
        }
        final int _tmpProtocolVersion;
        _tmpProtocolVersion = _cursor.getInt(_cursorIndexOfProtocolVersion);
        final String _tmpComponentInfo;
        if (_cursor.isNull(_cursorIndexOfComponentInfo)) {
          _tmpComponentInfo = null;
        } else {
          _tmpComponentInfo = _cursor.getString(_cursorIndexOfComponentInfo);
        }
        final String _tmpEid;
        if (_cursor.isNull(_cursorIndexOfEid)) {
          _tmpEid = null;
        } else {
          _tmpEid = _cursor.getString(_cursorIndexOfEid);
        }
        final Integer _tmpRssi;
        if (_cursor.isNull(_cursorIndexOfRssi)) {
          _tmpRssi = null;
        } else {
          _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
        }
        final Long _tmpLastUpdateTime;
        if (_cursor.isNull(_cursorIndexOfLastUpdateTime)) {
          _tmpLastUpdateTime = null;
        } else {
          _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        }
        final String _tmpMac;
        if (_cursor.isNull(_cursorIndexOfMac)) {
          _tmpMac = null;
        } else {
          _tmpMac = _cursor.getString(_cursorIndexOfMac);
        }
        final Integer _tmpComponentId;
        if (_cursor.isNull(_cursorIndexOfComponentId)) {
          _tmpComponentId = null;
        } else {
          _tmpComponentId = _cursor.getInt(_cursorIndexOfComponentId);
        }
        final Integer _tmpTenthByte;
        if (_cursor.isNull(_cursorIndexOfTenthByte)) {
          _tmpTenthByte = null;
        } else {
          _tmpTenthByte = _cursor.getInt(_cursorIndexOfTenthByte);
        }
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final Float _tmpAccuracy;
        if (_cursor.isNull(_cursorIndexOfAccuracy)) {
          _tmpAccuracy = null;
        } else {
          _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        }
        final String _tmpCoordinateType;
        if (_cursor.isNull(_cursorIndexOfCoordinateType)) {
          _tmpCoordinateType = null;
        } else {
          _tmpCoordinateType = _cursor.getString(_cursorIndexOfCoordinateType);
        }
        final Long _tmpLocationTime;
        if (_cursor.isNull(_cursorIndexOfLocationTime)) {
          _tmpLocationTime = null;
        } else {
          _tmpLocationTime = _cursor.getLong(_cursorIndexOfLocationTime);
        }
        final Integer _tmpLocationQuota;
        if (_cursor.isNull(_cursorIndexOfLocationQuota)) {
          _tmpLocationQuota = null;
        } else {
          _tmpLocationQuota = _cursor.getInt(_cursorIndexOfLocationQuota);
        }
        final String _tmpRawDataHex;
        if (_cursor.isNull(_cursorIndexOfRawDataHex)) {
          _tmpRawDataHex = null;
        } else {
          _tmpRawDataHex = _cursor.getString(_cursorIndexOfRawDataHex);
        }
        final int _tmpReported;
        _tmpReported = _cursor.getInt(_cursorIndexOfReported);
        final String _tmpSourceEid;
        if (_cursor.isNull(_cursorIndexOfSourceEid)) {
          _tmpSourceEid = null;
        } else {
          // Every returned row's source_eid equals the argument, because NULL never passes the =
          // filter.
          _tmpSourceEid = _cursor.getString(_cursorIndexOfSourceEid);
        }
        final byte _tmpPreviousEidCrc8;
        _tmpPreviousEidCrc8 = (byte) (_cursor.getShort(_cursorIndexOfPreviousEidCrc8));
        final byte _tmpCurrentEidCrc8;
        _tmpCurrentEidCrc8 = (byte) (_cursor.getShort(_cursorIndexOfCurrentEidCrc8));
        final int _tmpLocationId;
        _tmpLocationId = _cursor.getInt(_cursorIndexOfLocationId);
        final int _tmpDistance;
        _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
        final int _tmpTrackable;
        _tmpTrackable = _cursor.getInt(_cursorIndexOfTrackable);
        final int _tmpTrackTrust;
        _tmpTrackTrust = _cursor.getInt(_cursorIndexOfTrackTrust);
        final String _tmpLocationBasis;
        if (_cursor.isNull(_cursorIndexOfLocationBasis)) {
          _tmpLocationBasis = null;
        } else {
          _tmpLocationBasis = _cursor.getString(_cursorIndexOfLocationBasis);
        }
        final Integer _tmpSdkResponseCode;
        if (_cursor.isNull(_cursorIndexOfSdkResponseCode)) {
          _tmpSdkResponseCode = null;
        } else {
          _tmpSdkResponseCode = _cursor.getInt(_cursorIndexOfSdkResponseCode);
        }
        final String _tmpLocationRealType;
        if (_cursor.isNull(_cursorIndexOfLocationRealType)) {
          _tmpLocationRealType = null;
        } else {
          _tmpLocationRealType = _cursor.getString(_cursorIndexOfLocationRealType);
        }
        _item = new FindMyBroadcast(_tmpId,_tmpBusinessType,_tmpFid,_tmpProtocolVersion,_tmpComponentInfo,_tmpEid,_tmpRssi,_tmpLastUpdateTime,_tmpMac,_tmpComponentId,_tmpTenthByte,_tmpLatitude,_tmpLongitude,_tmpAccuracy,_tmpCoordinateType,_tmpLocationTime,_tmpLocationQuota,_tmpRawDataHex,_tmpReported,_tmpSourceEid,_tmpPreviousEidCrc8,_tmpCurrentEidCrc8,_tmpLocationId,_tmpDistance,_tmpTrackable,_tmpTrackTrust,_tmpLocationBasis,_tmpSdkResponseCode,_tmpLocationRealType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows still waiting for the 1 bit, under the filters noted on the query. There is no
   * ORDER BY, so the order is unspecified.
   */
  @Override
  public List<FindMyBroadcast> getUnreportedTrackable() {
    // reported is used as a set of bits. This query needs bit 1 clear: reported 0 or 2 pass, while
    // 1 or 3 do not. Rows must also have business_type 514, track_trust 0, and a source_eid that
    // is not NULL, not empty, and not the literal 'ERROR_SOURCE_EID'. markReported sets bit 1 of
    // reported, so any row it touches leaves this result.
    final String _sql = "SELECT * FROM find_my_broadcast WHERE reported & 1 = 0 AND business_type = 514 AND track_trust = 0 AND source_eid IS NOT NULL AND source_eid != '' AND source_eid != 'ERROR_SOURCE_EID'";
    // No arguments: every filter, including the excluded source_eid literal, is fixed in the SQL
    // text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBusinessType = CursorUtil.getColumnIndexOrThrow(_cursor, "business_type");
      final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
      final int _cursorIndexOfProtocolVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol_version");
      final int _cursorIndexOfComponentInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "component_info");
      final int _cursorIndexOfEid = CursorUtil.getColumnIndexOrThrow(_cursor, "eid");
      final int _cursorIndexOfRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "rssi");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_time");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfComponentId = CursorUtil.getColumnIndexOrThrow(_cursor, "component_id");
      final int _cursorIndexOfTenthByte = CursorUtil.getColumnIndexOrThrow(_cursor, "tenth_byte");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfCoordinateType = CursorUtil.getColumnIndexOrThrow(_cursor, "coordinate_type");
      final int _cursorIndexOfLocationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "location_time");
      final int _cursorIndexOfLocationQuota = CursorUtil.getColumnIndexOrThrow(_cursor, "location_quota");
      final int _cursorIndexOfRawDataHex = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data_hex");
      final int _cursorIndexOfReported = CursorUtil.getColumnIndexOrThrow(_cursor, "reported");
      final int _cursorIndexOfSourceEid = CursorUtil.getColumnIndexOrThrow(_cursor, "source_eid");
      final int _cursorIndexOfPreviousEidCrc8 = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_eid_crc8");
      final int _cursorIndexOfCurrentEidCrc8 = CursorUtil.getColumnIndexOrThrow(_cursor, "current_eid_crc8");
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "location_id");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance_from_previous");
      final int _cursorIndexOfTrackable = CursorUtil.getColumnIndexOrThrow(_cursor, "adv_tracking");
      final int _cursorIndexOfTrackTrust = CursorUtil.getColumnIndexOrThrow(_cursor, "track_trust");
      final int _cursorIndexOfLocationBasis = CursorUtil.getColumnIndexOrThrow(_cursor, "location_basis");
      final int _cursorIndexOfSdkResponseCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_response_code");
      final int _cursorIndexOfLocationRealType = CursorUtil.getColumnIndexOrThrow(_cursor, "location_real_type");
      // The list can be empty right after markReported(514, ...), because that call sets the 1 bit
      // on every business_type 514 row.
      final List<FindMyBroadcast> _result = new ArrayList<FindMyBroadcast>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FindMyBroadcast _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final int _tmpBusinessType;
        _tmpBusinessType = _cursor.getInt(_cursorIndexOfBusinessType);
        final String _tmpFid;
        if (_cursor.isNull(_cursorIndexOfFid)) {
          _tmpFid = null;
        } else {
          _tmpFid = _cursor.getString(_cursorIndexOfFid);
        }
        final int _tmpProtocolVersion;
        _tmpProtocolVersion = _cursor.getInt(_cursorIndexOfProtocolVersion);
        final String _tmpComponentInfo;
        if (_cursor.isNull(_cursorIndexOfComponentInfo)) {
          _tmpComponentInfo = null;
        } else {
          _tmpComponentInfo = _cursor.getString(_cursorIndexOfComponentInfo);
        }
        final String _tmpEid;
        if (_cursor.isNull(_cursorIndexOfEid)) {
          _tmpEid = null;
        } else {
          _tmpEid = _cursor.getString(_cursorIndexOfEid);
        }
        final Integer _tmpRssi;
        if (_cursor.isNull(_cursorIndexOfRssi)) {
          _tmpRssi = null;
        } else {
          _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
        }
        final Long _tmpLastUpdateTime;
        if (_cursor.isNull(_cursorIndexOfLastUpdateTime)) {
          _tmpLastUpdateTime = null;
        } else {
          _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        }
        final String _tmpMac;
        if (_cursor.isNull(_cursorIndexOfMac)) {
          _tmpMac = null;
        } else {
          _tmpMac = _cursor.getString(_cursorIndexOfMac);
        }
        final Integer _tmpComponentId;
        if (_cursor.isNull(_cursorIndexOfComponentId)) {
          _tmpComponentId = null;
        } else {
          _tmpComponentId = _cursor.getInt(_cursorIndexOfComponentId);
        }
        final Integer _tmpTenthByte;
        if (_cursor.isNull(_cursorIndexOfTenthByte)) {
          _tmpTenthByte = null;
        } else {
          _tmpTenthByte = _cursor.getInt(_cursorIndexOfTenthByte);
        }
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final Float _tmpAccuracy;
        if (_cursor.isNull(_cursorIndexOfAccuracy)) {
          _tmpAccuracy = null;
        } else {
          _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        }
        final String _tmpCoordinateType;
        if (_cursor.isNull(_cursorIndexOfCoordinateType)) {
          _tmpCoordinateType = null;
        } else {
          _tmpCoordinateType = _cursor.getString(_cursorIndexOfCoordinateType);
        }
        final Long _tmpLocationTime;
        if (_cursor.isNull(_cursorIndexOfLocationTime)) {
          _tmpLocationTime = null;
        } else {
          _tmpLocationTime = _cursor.getLong(_cursorIndexOfLocationTime);
        }
        final Integer _tmpLocationQuota;
        if (_cursor.isNull(_cursorIndexOfLocationQuota)) {
          _tmpLocationQuota = null;
        } else {
          _tmpLocationQuota = _cursor.getInt(_cursorIndexOfLocationQuota);
        }
        final String _tmpRawDataHex;
        if (_cursor.isNull(_cursorIndexOfRawDataHex)) {
          _tmpRawDataHex = null;
        } else {
          _tmpRawDataHex = _cursor.getString(_cursorIndexOfRawDataHex);
        }
        final int _tmpReported;
        // Returned rows have the 1 bit clear, so reported is 0 or 2 in its low two bits.
        _tmpReported = _cursor.getInt(_cursorIndexOfReported);
        final String _tmpSourceEid;
        if (_cursor.isNull(_cursorIndexOfSourceEid)) {
          _tmpSourceEid = null;
        } else {
          // The filter guarantees source_eid is non-NULL and non-empty here, so this branch always
          // reads a real value.
          _tmpSourceEid = _cursor.getString(_cursorIndexOfSourceEid);
        }
        final byte _tmpPreviousEidCrc8;
        _tmpPreviousEidCrc8 = (byte) (_cursor.getShort(_cursorIndexOfPreviousEidCrc8));
        final byte _tmpCurrentEidCrc8;
        _tmpCurrentEidCrc8 = (byte) (_cursor.getShort(_cursorIndexOfCurrentEidCrc8));
        final int _tmpLocationId;
        _tmpLocationId = _cursor.getInt(_cursorIndexOfLocationId);
        final int _tmpDistance;
        _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
        final int _tmpTrackable;
        _tmpTrackable = _cursor.getInt(_cursorIndexOfTrackable);
        final int _tmpTrackTrust;
        // track_trust is 0 on every row returned, because the WHERE clause requires it.
        _tmpTrackTrust = _cursor.getInt(_cursorIndexOfTrackTrust);
        final String _tmpLocationBasis;
        if (_cursor.isNull(_cursorIndexOfLocationBasis)) {
          _tmpLocationBasis = null;
        } else {
          _tmpLocationBasis = _cursor.getString(_cursorIndexOfLocationBasis);
        }
        final Integer _tmpSdkResponseCode;
        if (_cursor.isNull(_cursorIndexOfSdkResponseCode)) {
          _tmpSdkResponseCode = null;
        } else {
          _tmpSdkResponseCode = _cursor.getInt(_cursorIndexOfSdkResponseCode);
        }
        final String _tmpLocationRealType;
        if (_cursor.isNull(_cursorIndexOfLocationRealType)) {
          _tmpLocationRealType = null;
        } else {
          _tmpLocationRealType = _cursor.getString(_cursorIndexOfLocationRealType);
        }
        _item = new FindMyBroadcast(_tmpId,_tmpBusinessType,_tmpFid,_tmpProtocolVersion,_tmpComponentInfo,_tmpEid,_tmpRssi,_tmpLastUpdateTime,_tmpMac,_tmpComponentId,_tmpTenthByte,_tmpLatitude,_tmpLongitude,_tmpAccuracy,_tmpCoordinateType,_tmpLocationTime,_tmpLocationQuota,_tmpRawDataHex,_tmpReported,_tmpSourceEid,_tmpPreviousEidCrc8,_tmpCurrentEidCrc8,_tmpLocationId,_tmpDistance,_tmpTrackable,_tmpTrackTrust,_tmpLocationBasis,_tmpSdkResponseCode,_tmpLocationRealType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Tells whether any row for this eid has a coordinate_type. Latitude and longitude are not
   * consulted, because they are always filled.
   */
  @Override
  public boolean hasCoordinate(final String eid) {
    // No business_type filter applies, unlike getUnreportedCoordinateBroadcasts, so rows of any
    // type count.
    final String _sql = "SELECT COUNT(*) > 0 FROM find_my_broadcast WHERE eid = ? AND coordinate_type IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (eid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        // Any non-zero result counts as true; SQLite returns 1 or 0 for this comparison.
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query is released after the cursor closes, as in every read method here.
      _statement.release();
    }
  }
}
