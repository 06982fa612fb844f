/*
 * Writes and reads the FamilyInfo rows of family_info through the RoomDatabase passed to the
 * constructor. insertAll goes through an insertion adapter whose bind step maps each entity field
 * to a positional parameter. getAll runs a plain SELECT and maps each cursor row back into a
 * FamilyInfo by column name. Nullable columns get an explicit null check on both sides, so a
 * missing value comes back as null; user_id and nickname are written and read without one.
 */
package com.xiaomi.finddevice.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.xiaomi.finddevice.protocol.FamilyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room implementation of FamilyInfoDao over the family_info table, in the same form as the other
 * generated DAOs; AppDatabase_Impl creates it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FamilyDao_Impl implements FamilyInfoDao {
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every insertAll call.
  private final EntityInsertionAdapter<FamilyInfo> __insertionAdapterOfFamilyInfo;

  public FamilyDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFamilyInfo = new EntityInsertionAdapter<FamilyInfo>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE makes the insert an upsert on user_id. The column order fixes the bind
        // indices 1 to 11 used in bind().
        return "INSERT OR REPLACE INTO `family_info` (`user_id`,`nickname`,`icon_url`,`share_location_to_other`,`share_location_from_other`,`infoTime`,`latitude`,`longitude`,`address`,`accuracy`,`addressComponent`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FamilyInfo entity) {
        // Unlike columns 3 to 11, user_id and nickname are bound with no null check, so both must
        // be set on every entity passed in.
        statement.bindString(1, entity.getUserId());
        statement.bindString(2, entity.getNickname());
        if (entity.getIcon() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getIcon());
        }
        if (entity.getShareLocationToOther() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getShareLocationToOther());
        }
        if (entity.getShareLocationFromOther() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getShareLocationFromOther());
        }
        // The null check comes before bindLong and bindDouble because a boxed null can't be
        // unboxed into their primitive arguments.
        if (entity.getInfoTime() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getInfoTime());
        }
        if (entity.getLatitude() == null) {
          statement.bindNull(7);
        } else {
          statement.bindDouble(7, entity.getLatitude());
        }
        if (entity.getLongitude() == null) {
          statement.bindNull(8);
        } else {
          statement.bindDouble(8, entity.getLongitude());
        }
        if (entity.getAddress() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getAddress());
        }
        if (entity.getAccuracy() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getAccuracy());
        }
        if (entity.getAddressComponent() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getAddressComponent());
        }
      }
    };
  }

  /**
   * The whole list is written in one transaction; if any insert throws, none of it is kept.
   */
  @Override
  public Object insertAll(final List<FamilyInfo> list,
      final Continuation<? super Unit> $completion) {
    // With inTransaction set to true, Room runs the callable on its transaction executor and
    // suspends the caller until it finishes; the Callable's Unit is the suspend result.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // An empty list inserts nothing and commits an empty transaction.
          __insertionAdapterOfFamilyInfo.insert(list);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // endTransaction in finally commits only if setTransactionSuccessful was reached, and
          // otherwise rolls back.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public List<FamilyInfo> getAll() {
    // The query takes zero bind arguments. The query object comes from Room's pool and must go
    // back through release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM family_info", 0);
    // This is a blocking call, and it throws if made from inside a suspending transaction, where
    // it could deadlock.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are found by name once, before the loop, so the table's column order doesn't
      // matter; a missing column throws.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfToOther = CursorUtil.getColumnIndexOrThrow(_cursor, "share_location_to_other");
      final int _cursorIndexOfFromOther = CursorUtil.getColumnIndexOrThrow(_cursor, "share_location_from_other");
      final int _cursorIndexOfInfoTime = CursorUtil.getColumnIndexOrThrow(_cursor, "infoTime");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfAddressComponent = CursorUtil.getColumnIndexOrThrow(_cursor, "addressComponent");
      // The list is sized to the row count, and an empty table returns an empty list, not null.
      final List<FamilyInfo> _result = new ArrayList<FamilyInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String userId = _cursor.getString(_cursorIndexOfUserId);
        final String nickname = _cursor.getString(_cursorIndexOfNickname);
        final String icon = _cursor.isNull(_cursorIndexOfIcon) ? null : _cursor.getString(_cursorIndexOfIcon);
        final String toOther = _cursor.isNull(_cursorIndexOfToOther) ? null : _cursor.getString(_cursorIndexOfToOther);
        final String fromOther = _cursor.isNull(_cursorIndexOfFromOther) ? null : _cursor.getString(_cursorIndexOfFromOther);
        // isNull is checked first, so a NULL column stays null instead of whatever getLong or
        // getDouble would return for it.
        final Long infoTime = _cursor.isNull(_cursorIndexOfInfoTime) ? null : _cursor.getLong(_cursorIndexOfInfoTime);
        final Double latitude = _cursor.isNull(_cursorIndexOfLatitude) ? null : _cursor.getDouble(_cursorIndexOfLatitude);
        final Double longitude = _cursor.isNull(_cursorIndexOfLongitude) ? null : _cursor.getDouble(_cursorIndexOfLongitude);
        final String address = _cursor.isNull(_cursorIndexOfAddress) ? null : _cursor.getString(_cursorIndexOfAddress);
        final String accuracy = _cursor.isNull(_cursorIndexOfAccuracy) ? null : _cursor.getString(_cursorIndexOfAccuracy);
        final String addressComponent = _cursor.isNull(_cursorIndexOfAddressComponent) ? null : _cursor.getString(_cursorIndexOfAddressComponent);
        _result.add(new FamilyInfo(userId, nickname, icon, toOther, fromOther, infoTime, latitude, longitude, address, accuracy, addressComponent));
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query run even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Every column is a String, Long or Double, so this DAO needs none of the database's type
    // converters.
    return Collections.emptyList();
  }
}
