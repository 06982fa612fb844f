/*
 * Stores and reads PartsEidInfo rows in the parts_eid table through a Room database. insertAll
 * upserts a list, deleteParts removes rows by each entity's eid, and deleteByFid removes every row
 * with a given fid; each runs inside one transaction that commits only after
 * setTransactionSuccessful. getAll maps every row back into PartsEidInfo. Each method asserts it
 * is not inside a suspending transaction before using the database, and statements, queries and
 * cursors are released or closed in finally blocks.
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

import com.xiaomi.finddevice.protocol.PartsEidInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EidDao_Impl implements PartsEidDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<PartsEidInfo> __insertionAdapterOfPartsEidInfo;

  /**
   * Deletes by the entity's eid alone; the other fields of the passed entity play no part in
   * matching.
   */
  public final EntityDeletionOrUpdateAdapter<PartsEidInfo> __deletionAdapterOfPartsEidInfo;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByFid;

  public EidDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPartsEidInfo = new EntityInsertionAdapter<PartsEidInfo>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Bind indexes follow this column list, from fid at 1 through eid at 7.
        return "INSERT OR REPLACE INTO `parts_eid` (`fid`,`componentId`,`is_online`,`seqno`,`e_priKey`,`e_priKey_key_str`,`eid`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PartsEidInfo entity) {
        if (entity.getFid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getFid());
        }
        if (entity.getComponentId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getComponentId());
        }
        // isOnline is stored as 1 or 0, and getAll reads any non-zero value back as true.
        final int _tmp = entity.isOnline() ? 1 : 0;
        statement.bindLong(3, _tmp);
        // seqno is bound with bindLong and no null check, while the string columns around it bind
        // NULL when their getter returns null.
        statement.bindLong(4, entity.getSeqno());
        if (entity.getEPriKey() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getEPriKey());
        }
        if (entity.getEPriKeyKeyStr() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getEPriKeyKeyStr());
        }
        if (entity.getEid() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getEid());
        }
      }
    };
    this.__deletionAdapterOfPartsEidInfo = new EntityDeletionOrUpdateAdapter<PartsEidInfo>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM `parts_eid` WHERE `eid` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PartsEidInfo entity) {
        // An entity with a null eid binds NULL, and eid = NULL matches nothing, so that entity
        // deletes no rows.
        if (entity.getEid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getEid());
        }
      }
    };
    this.__preparedStmtOfDeleteByFid = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM parts_eid WHERE fid = ?";
        return _query;
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final List<PartsEidInfo> eidList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction covers the whole list. INSERT OR REPLACE means a row that conflicts on a
      // unique or primary key is replaced, and any failure rolls back the entire batch.
      __insertionAdapterOfPartsEidInfo.insert(eidList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteParts(final List<PartsEidInfo> eidList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the delete once per entity; all of these deletes share this
      // transaction, so a failure partway undoes the earlier ones.
      __deletionAdapterOfPartsEidInfo.handleMultiple(eidList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByFid(final String fid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFid.acquire();
    int _argIndex = 1;
    // A null fid binds NULL, which matches no row, so that call deletes nothing.
    if (fid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fid);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // The shared statement is handed back for reuse whether or not the delete succeeded.
      __preparedStmtOfDeleteByFid.release(_stmt);
    }
  }

  @Override
  public List<PartsEidInfo> getAll() {
    // There is no filter or ORDER BY: every row comes back, in whatever order SQLite yields.
    final String _sql = "SELECT * FROM parts_eid";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
      final int _cursorIndexOfComponentId = CursorUtil.getColumnIndexOrThrow(_cursor, "componentId");
      final int _cursorIndexOfIsOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "is_online");
      final int _cursorIndexOfSeqno = CursorUtil.getColumnIndexOrThrow(_cursor, "seqno");
      final int _cursorIndexOfEPriKey = CursorUtil.getColumnIndexOrThrow(_cursor, "e_priKey");
      final int _cursorIndexOfEPriKeyKeyStr = CursorUtil.getColumnIndexOrThrow(_cursor, "e_priKey_key_str");
      final int _cursorIndexOfEid = CursorUtil.getColumnIndexOrThrow(_cursor, "eid");
      // The list is presized to the row count; an empty table gives an empty list rather than
      // null.
      final List<PartsEidInfo> _result = new ArrayList<PartsEidInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PartsEidInfo _item;
        final String _tmpFid;
        if (_cursor.isNull(_cursorIndexOfFid)) {
          _tmpFid = null;
        } else {
          _tmpFid = _cursor.getString(_cursorIndexOfFid);
        }
        final String _tmpComponentId;
        if (_cursor.isNull(_cursorIndexOfComponentId)) {
          _tmpComponentId = null;
        } else {
          _tmpComponentId = _cursor.getString(_cursorIndexOfComponentId);
        }
        final boolean _tmpIsOnline;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOnline);
        _tmpIsOnline = _tmp != 0;
        final long _tmpSeqno;
        // seqno is read with getLong and no null check, mirroring how it is written.
        _tmpSeqno = _cursor.getLong(_cursorIndexOfSeqno);
        final String _tmpEPriKey;
        if (_cursor.isNull(_cursorIndexOfEPriKey)) {
          _tmpEPriKey = null;
        } else {
          _tmpEPriKey = _cursor.getString(_cursorIndexOfEPriKey);
        }
        final String _tmpEPriKeyKeyStr;
        if (_cursor.isNull(_cursorIndexOfEPriKeyKeyStr)) {
          _tmpEPriKeyKeyStr = null;
        } else {
          _tmpEPriKeyKeyStr = _cursor.getString(_cursorIndexOfEPriKeyKeyStr);
        }
        final String _tmpEid;
        if (_cursor.isNull(_cursorIndexOfEid)) {
          _tmpEid = null;
        } else {
          _tmpEid = _cursor.getString(_cursorIndexOfEid);
        }
        // The arguments follow the table's column order, the same order the insertion adapter
        // binds them in.
        _item = new PartsEidInfo(_tmpFid,_tmpComponentId,_tmpIsOnline,_tmpSeqno,_tmpEPriKey,_tmpEPriKeyKeyStr,_tmpEid);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if a row fails to map.
      _cursor.close();
      _statement.release();
    }
  }
}
