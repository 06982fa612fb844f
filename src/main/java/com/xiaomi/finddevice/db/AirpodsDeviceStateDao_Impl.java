/*
 * Stores and reads AirpodsDeviceStateEntity rows in the airpods_device_state table through a Room
 * database. Writes use one insertion adapter and two reusable delete statements built in the
 * constructor, and each write runs inside its own transaction that commits only after
 * setTransactionSuccessful. Reads acquire a parameterized query, map each cursor row column by
 * column into an entity, and close the cursor and release the query in finally. The devices list
 * lives in one text column and passes through Converters in both directions. Each method asserts
 * it is not inside a suspending transaction before using the database.
 */
package com.xiaomi.finddevice.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.xiaomi.finddevice.protocol.AirpodsDeviceStateEntity;
import com.xiaomi.finddevice.v2.fcsn.FcsnProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AirpodsDeviceStateDao_Impl implements AirpodsDeviceStateDao {
  public final RoomDatabase __db;

  /**
   * Builds an INSERT OR REPLACE per entity, so a row that conflicts with an existing unique or
   * primary key replaces the old row instead of failing.
   */
  public final EntityInsertionAdapter<AirpodsDeviceStateEntity> __insertionAdapterOfAirpodsDeviceStateEntity;

  /**
   * Reusable statement bound with one mac on each call; deleteByMac acquires it and releases it in
   * a finally block.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteByMac;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AirpodsDeviceStateDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAirpodsDeviceStateEntity = new EntityInsertionAdapter<AirpodsDeviceStateEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The column order here fixes the bind indexes below: mac is 1, device_type 2, and so on
        // through timestamps at 8.
        return "INSERT OR REPLACE INTO `airpods_device_state` (`mac`,`device_type`,`model_name`,`sn`,`is_support_new_find`,`devices`,`fid`,`timestamps`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AirpodsDeviceStateEntity entity) {
        // Each nullable string is bound as NULL when its getter returns null and as text
        // otherwise; the same pattern repeats for indexes 2, 3, 4 and 7.
        if (entity.getMac() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getMac());
        }
        if (entity.getDeviceType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDeviceType());
        }
        if (entity.getModelName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getModelName());
        }
        if (entity.getSn() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSn());
        }
        // The boolean is stored as an integer: true binds 1 and false binds 0. The readers below
        // turn any non-zero value back into true, so a stored 1 reads back as true.
        final int _tmp = entity.isSupportNewFind() ? 1 : 0;
        statement.bindLong(5, _tmp);
        // The device list becomes one string through Converters; when the converter returns null,
        // the column is set to NULL.
        final String _tmp_1 = Converters.INSTANCE.deviceDetailListToString(entity.getDevices());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_1);
        }
        if (entity.getFid() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getFid());
        }
        // timestamps is bound with bindLong and no null check, unlike the text columns.
        statement.bindLong(8, entity.getTimestamps());
      }
    };
    this.__preparedStmtOfDeleteByMac = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM airpods_device_state WHERE mac = ?";
        return _query;
      }
    };
    // Unfiltered delete that empties the table; used by deleteAll.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM airpods_device_state";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list, so nothing outside this class has to be supplied as a converter for it.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final AirpodsDeviceStateEntity state) {
    // Throws when the caller is inside a suspending (coroutine) transaction; these blocking
    // methods must be called outside one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAirpodsDeviceStateEntity.insert(state);
      // Marks the transaction for commit only after insert returns; if insert throws,
      // endTransaction in finally rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<AirpodsDeviceStateEntity> states) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list shares one transaction, so a failure on any element rolls back every row of
      // the call; an empty list commits nothing.
      __insertionAdapterOfAirpodsDeviceStateEntity.insert(states);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByMac(final String mac) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound before the try, and the outer finally hands it back for reuse
    // even when the delete or the transaction fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByMac.acquire();
    int _argIndex = 1;
    // A null mac binds NULL, and in SQL mac = NULL is never true, so that call deletes no rows.
    if (mac == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, mac);
    }
    try {
      __db.beginTransaction();
      try {
        // The count of deleted rows is returned but not used; deleting a mac that is not present
        // is not an error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByMac.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Same acquire, transact and release order as deleteByMac, with no parameter to bind.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public AirpodsDeviceStateEntity getByMac(final String mac) {
    // LIMIT 1 returns at most one row; if several rows share a mac, the statement sets no order,
    // so which one comes back is not fixed.
    final String _sql = "SELECT * FROM airpods_device_state WHERE mac = ? LIMIT 1";
    // The second argument is the number of bind slots, matching the single ? in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mac == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mac);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by column name once per query, and a missing column throws instead
      // of mapping the wrong field.
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
      final int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "model_name");
      final int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
      final int _cursorIndexOfIsSupportNewFind = CursorUtil.getColumnIndexOrThrow(_cursor, "is_support_new_find");
      final int _cursorIndexOfDevices = CursorUtil.getColumnIndexOrThrow(_cursor, "devices");
      final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
      final int _cursorIndexOfTimestamps = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamps");
      final AirpodsDeviceStateEntity _result;
      // moveToFirst is false on an empty result, so an unknown mac yields null rather than an
      // exception.
      if (_cursor.moveToFirst()) {
        final String _tmpMac;
        if (_cursor.isNull(_cursorIndexOfMac)) {
          _tmpMac = null;
        } else {
          _tmpMac = _cursor.getString(_cursorIndexOfMac);
        }
        final String _tmpDeviceType;
        if (_cursor.isNull(_cursorIndexOfDeviceType)) {
          _tmpDeviceType = null;
        } else {
          _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
        }
        final String _tmpModelName;
        if (_cursor.isNull(_cursorIndexOfModelName)) {
          _tmpModelName = null;
        } else {
          _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
        }
        final String _tmpSn;
        if (_cursor.isNull(_cursorIndexOfSn)) {
          _tmpSn = null;
        } else {
          _tmpSn = _cursor.getString(_cursorIndexOfSn);
        }
        final boolean _tmpIsSupportNewFind;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSupportNewFind);
        // Any non-zero stored integer counts as true, matching the 1 written by the insertion
        // adapter.
        _tmpIsSupportNewFind = _tmp != 0;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDevices)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfDevices);
        }
        // The stored string, or null for a NULL column, is passed to Converters to rebuild the
        // device list.
        final List<FcsnProvider.AccessoryInfo.DeviceDetail> _tmpDevices = Converters.INSTANCE.stringToDeviceDetailList(_tmp_1);
        final String _tmpFid;
        if (_cursor.isNull(_cursorIndexOfFid)) {
          _tmpFid = null;
        } else {
          _tmpFid = _cursor.getString(_cursorIndexOfFid);
        }
        final long _tmpTimestamps;
        _tmpTimestamps = _cursor.getLong(_cursorIndexOfTimestamps);
        // The arguments follow the table's column order, the same order the insertion adapter
        // uses.
        _result = new AirpodsDeviceStateEntity(_tmpMac,_tmpDeviceType,_tmpModelName,_tmpSn,_tmpIsSupportNewFind,_tmpDevices,_tmpFid,_tmpTimestamps);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query run on both the return path and the exception
      // path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AirpodsDeviceStateEntity getByFid(final String fid) {
    // Same mapping as getByMac but matched on fid; a null fid binds NULL and so matches no row,
    // giving null.
    final String _sql = "SELECT * FROM airpods_device_state WHERE fid = ? LIMIT 1";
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
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
      final int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "model_name");
      final int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
      final int _cursorIndexOfIsSupportNewFind = CursorUtil.getColumnIndexOrThrow(_cursor, "is_support_new_find");
      final int _cursorIndexOfDevices = CursorUtil.getColumnIndexOrThrow(_cursor, "devices");
      final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
      final int _cursorIndexOfTimestamps = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamps");
      final AirpodsDeviceStateEntity _result;
      // With LIMIT 1, a fid shared by several rows returns only one of them, in no set order.
      if (_cursor.moveToFirst()) {
        final String _tmpMac;
        if (_cursor.isNull(_cursorIndexOfMac)) {
          _tmpMac = null;
        } else {
          _tmpMac = _cursor.getString(_cursorIndexOfMac);
        }
        final String _tmpDeviceType;
        if (_cursor.isNull(_cursorIndexOfDeviceType)) {
          _tmpDeviceType = null;
        } else {
          _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
        }
        final String _tmpModelName;
        if (_cursor.isNull(_cursorIndexOfModelName)) {
          _tmpModelName = null;
        } else {
          _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
        }
        final String _tmpSn;
        if (_cursor.isNull(_cursorIndexOfSn)) {
          _tmpSn = null;
        } else {
          _tmpSn = _cursor.getString(_cursorIndexOfSn);
        }
        final boolean _tmpIsSupportNewFind;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSupportNewFind);
        _tmpIsSupportNewFind = _tmp != 0;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDevices)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfDevices);
        }
        final List<FcsnProvider.AccessoryInfo.DeviceDetail> _tmpDevices = Converters.INSTANCE.stringToDeviceDetailList(_tmp_1);
        final String _tmpFid;
        if (_cursor.isNull(_cursorIndexOfFid)) {
          _tmpFid = null;
        } else {
          _tmpFid = _cursor.getString(_cursorIndexOfFid);
        }
        final long _tmpTimestamps;
        _tmpTimestamps = _cursor.getLong(_cursorIndexOfTimestamps);
        _result = new AirpodsDeviceStateEntity(_tmpMac,_tmpDeviceType,_tmpModelName,_tmpSn,_tmpIsSupportNewFind,_tmpDevices,_tmpFid,_tmpTimestamps);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AirpodsDeviceStateEntity> getAll() {
    // Reads every row with no filter or ORDER BY, so the list order is whatever SQLite returns.
    final String _sql = "SELECT * FROM airpods_device_state";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
      final int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "model_name");
      final int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
      final int _cursorIndexOfIsSupportNewFind = CursorUtil.getColumnIndexOrThrow(_cursor, "is_support_new_find");
      final int _cursorIndexOfDevices = CursorUtil.getColumnIndexOrThrow(_cursor, "devices");
      final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
      final int _cursorIndexOfTimestamps = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamps");
      // The list is presized to the row count; an empty table returns an empty list, never null.
      final List<AirpodsDeviceStateEntity> _result = new ArrayList<AirpodsDeviceStateEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once, starting from
      // the first.
      while (_cursor.moveToNext()) {
        final AirpodsDeviceStateEntity _item;
        final String _tmpMac;
        if (_cursor.isNull(_cursorIndexOfMac)) {
          _tmpMac = null;
        } else {
          _tmpMac = _cursor.getString(_cursorIndexOfMac);
        }
        final String _tmpDeviceType;
        if (_cursor.isNull(_cursorIndexOfDeviceType)) {
          _tmpDeviceType = null;
        } else {
          _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
        }
        final String _tmpModelName;
        if (_cursor.isNull(_cursorIndexOfModelName)) {
          _tmpModelName = null;
        } else {
          _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
        }
        final String _tmpSn;
        if (_cursor.isNull(_cursorIndexOfSn)) {
          _tmpSn = null;
        } else {
          _tmpSn = _cursor.getString(_cursorIndexOfSn);
        }
        final boolean _tmpIsSupportNewFind;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSupportNewFind);
        _tmpIsSupportNewFind = _tmp != 0;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDevices)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfDevices);
        }
        final List<FcsnProvider.AccessoryInfo.DeviceDetail> _tmpDevices = Converters.INSTANCE.stringToDeviceDetailList(_tmp_1);
        final String _tmpFid;
        if (_cursor.isNull(_cursorIndexOfFid)) {
          _tmpFid = null;
        } else {
          _tmpFid = _cursor.getString(_cursorIndexOfFid);
        }
        final long _tmpTimestamps;
        _tmpTimestamps = _cursor.getLong(_cursorIndexOfTimestamps);
        // Each row is mapped exactly as in getByMac: booleans come from non-zero values and
        // devices come via Converters.
        _item = new AirpodsDeviceStateEntity(_tmpMac,_tmpDeviceType,_tmpModelName,_tmpSn,_tmpIsSupportNewFind,_tmpDevices,_tmpFid,_tmpTimestamps);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup runs even if mapping a row throws partway through the loop.
      _cursor.close();
      _statement.release();
    }
  }
}
