/*
 * Maps FDeviceEntity objects to and from rows of the SQLite table devices through Room,
 * implementing FDeviceDao. The constructor builds one insert adapter, one delete adapter, one
 * whole-row update adapter and eight reusable single-statement writes, all tied to the one
 * RoomDatabase. Each DAO method then either hands an entity to an adapter or binds parameters into
 * a statement, and every write runs inside a transaction. Structured columns are stored as strings
 * made and parsed by Converters.INSTANCE, and booleans are stored as 1/0. Most methods are Kotlin
 * suspend functions that run through CoroutinesRoom.execute; getDevicesByUserIdSync,
 * getAllDevicesSync and updateComponents block the calling thread. Every read decodes the same 24
 * columns, so the column lists in the insert, update and read paths must change together.
 */
package com.xiaomi.finddevice.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.xiaomi.finddevice.protocol.AccessoryDeviceInfo;
import com.xiaomi.finddevice.protocol.AppleDeviceInfo;
import com.xiaomi.finddevice.protocol.ComponentInfo;
import com.xiaomi.finddevice.protocol.FDeviceEntity;
import com.xiaomi.finddevice.protocol.FindMyInfo;
import com.xiaomi.finddevice.protocol.LostModeInfo;
import com.xiaomi.finddevice.protocol.OfflineFindInfo;
import com.xiaomi.finddevice.protocol.SeparateNotifyInfo;
import com.xiaomi.finddevice.protocol.TrustLocationInfo;
import com.xiaomi.finddevice.protocol.WipeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Each prepared write is built once per DAO instance, so every call of a given write reuses the
 * same SQL instead of preparing it again. An instance only works with the RoomDatabase passed to
 * its constructor, because every adapter and statement is bound to that database.
 */
public final class DeviceDao_Impl implements FDeviceDao {
  /**
   * Shared by every adapter, statement and query below; it also supplies beginTransaction,
   * setTransactionSuccessful and endTransaction, and the executors that CoroutinesRoom.execute
   * runs the callables on.
   */
  public final RoomDatabase __db;

  /**
   * Writes whole rows with INSERT OR REPLACE; insertDevice passes it one entity and insertDevices
   * passes it a list.
   */
  public final EntityInsertionAdapter<FDeviceEntity> __insertionAdapterOfDeviceEntity;

  /**
   * Removes the row whose fid and user_id both equal the entity's; no other field of the entity
   * takes part in the match.
   */
  public final EntityDeletionOrUpdateAdapter<FDeviceEntity> __deletionAdapterOfDeviceEntity;

  /**
   * Rewrites all 24 columns of the row that matches the entity's fid and user_id; it never creates
   * a row.
   */
  public final EntityDeletionOrUpdateAdapter<FDeviceEntity> __updateAdapterOfDeviceEntity;

  /**
   * Empties the devices table; it has no parameters to bind.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Matches on fid alone, so it removes every row with that fid whatever its user_id, unlike the
   * deletion adapter, which also needs user_id to match.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteByFid;

  /**
   * Parameter 1 is the new status text and parameter 2 the fid, following the order of the
   * placeholders in its SQL.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  /**
   * Writes a caller-supplied string straight into lost_info; parameter 1 is that string and
   * parameter 2 the fid.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateLostInfo;

  /**
   * Shared by updateComponentInfo, which passes a ready string, and updateComponents, which first
   * converts a List<ComponentInfo>; both bind the value at 1 and the fid at 2.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateComponentInfo;

  /**
   * Sets is_locating to 1 or 0 for every row with the bound fid.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateLocating;

  /**
   * Writes the offline_findInfo column from a caller-supplied string, keyed by fid.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateOfflineFindInfo;

  /**
   * Writes the trust_location_info column from a caller-supplied string, keyed by fid.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateTrustLocationInfo;

  /**
   * Only builds objects; no SQL runs here. Each anonymous subclass supplies its SQL through
   * createQuery, and adapters also supply bind, which Room calls once per entity after compiling
   * the statement.
   */
  public DeviceDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceEntity = new EntityInsertionAdapter<FDeviceEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The 24 named columns line up by position with bind indices 1 to 24 below, so adding or
        // reordering a column means changing both this list and every bind index after it. OR
        // REPLACE means that when the new row clashes with an existing row on a unique or primary
        // key, SQLite deletes the old row and inserts the new one instead of failing.
        return "INSERT OR REPLACE INTO `devices` (`fid`,`user_id`,`device_type`,`device_category`,`status`,`lost_info`,`wipe_info`,`component_info`,`is_locating`,`support_sms`,`nameAndImage`,`deviceName`,`findMyInfo`,`share_location`,`offline_findInfo`,`show_tracking_alert`,`find_accountRole`,`eid_generation_strategy`,`accessory_deviceInfo`,`delete_history_time`,`should_show_in_page`,`trust_location_info`,`apple_device_info`,`separate_notify_info`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FDeviceEntity entity) {
        // Each nullable String is checked first because bindString does not accept null; a null
        // value is stored as SQL NULL. A row stored with a NULL fid can never be found by the
        // fid-based statements below, since fid = ? is never true against NULL.
        if (entity.getFid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getFid());
        }
        if (entity.getUserId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUserId());
        }
        // Columns 3 to 5 are plain strings and are copied as they are, with the same null-to-NULL
        // rule as column 1.
        if (entity.getDeviceType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDeviceType());
        }
        if (entity.getDeviceCategory() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDeviceCategory());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getStatus());
        }
        // One converter singleton serves every structured column; its object-to-string methods
        // give the text stored here, and the read paths parse that text back with the matching
        // string-to-object method.
        final Converters __converters = Converters.INSTANCE;
        // When the converter gives null, column 6 gets NULL; on read a NULL lost_info becomes a
        // null string that goes into stringToLostModeInfo.
        final String _tmp = __converters.lostModeInfoToString(entity.getLostInfo());
        if (_tmp == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp);
        }
        // Column 7 holds the wipe data as converter text; it follows the same null rule as column
        // 6.
        final String _tmp_1 = __converters.wipeInfoToString(entity.getWipeInfo());
        if (_tmp_1 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_1);
        }
        // Column 8 stores the entire component list as one string, so a change to a single
        // component means rewriting that whole string, as updateComponents does.
        final String _tmp_2 = __converters.componentInfoListToString(entity.getComponentInfo());
        if (_tmp_2 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_2);
        }
        // Booleans are stored as integers: true binds 1 and false binds 0. For example, an entity
        // that is locating but has no SMS support binds column 9 to 1 and column 10 to 0.
        final int _tmp_3 = entity.isLocating() ? 1 : 0;
        statement.bindLong(9, _tmp_3);
        final int _tmp_4 = entity.getSupportSms() ? 1 : 0;
        statement.bindLong(10, _tmp_4);
        // Columns 11 and 12 are plain strings and are copied as they are, with NULL for null.
        if (entity.getNameAndImage() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getNameAndImage());
        }
        if (entity.getDeviceName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getDeviceName());
        }
        // Column 13 is another converter-encoded object, stored as NULL when the converter gives
        // null.
        final String _tmp_5 = __converters.findMyInfoToString(entity.getFindMyInfo());
        if (_tmp_5 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_5);
        }
        // Column 14 is the location-sharing flag, stored as 1 or 0 like columns 9 and 10.
        final int _tmp_6 = entity.isShareLocation() ? 1 : 0;
        statement.bindLong(14, _tmp_6);
        // The getter is getOffLineFindInfo but the column is offline_findInfo; the pairing here
        // and in the read paths is what links the two names.
        final String _tmp_7 = __converters.offlineFindInfoToString(entity.getOffLineFindInfo());
        if (_tmp_7 == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, _tmp_7);
        }
        // Columns 16 and 17 are two more boolean flags stored as 1 or 0; primitive booleans can't
        // be null, so they never bind NULL.
        final int _tmp_8 = entity.getShowTrackingAlert() ? 1 : 0;
        statement.bindLong(16, _tmp_8);
        final int _tmp_9 = entity.getFindAccountRole() ? 1 : 0;
        statement.bindLong(17, _tmp_9);
        // Column 18 is a plain string copied as it is.
        if (entity.getEidGenerationStrategy() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getEidGenerationStrategy());
        }
        // Column 19 holds converter text for the accessory data.
        final String _tmp_10 = __converters.accessoryDeviceInfoToString(entity.getAccessoryDeviceInfo());
        if (_tmp_10 == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, _tmp_10);
        }
        // delete_history_time is a boxed Long, so it is checked for null before bindLong unboxes
        // it; a null becomes NULL, and on read a NULL comes back as a null Long rather than 0.
        if (entity.getDeleteHistoryTime() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, entity.getDeleteHistoryTime());
        }
        // should_show_in_page is the column that getDevicesOnDevicePage, getThings and
        // getThingByFid filter on; a value other than 'Device' or 'Thing', or NULL, keeps the row
        // out of all three.
        if (entity.getShowInPage() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getShowInPage());
        }
        // Column 22 stores a whole map of trust-location entries as one converter string;
        // updateTrustLocationInfo overwrites that whole string at once.
        final String _tmp_11 = __converters.trustLocationMapToString(entity.getTrustLocationInfo());
        if (_tmp_11 == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, _tmp_11);
        }
        // Columns 23 and 24 are the last two converter-encoded objects; their indices end the
        // 24-slot VALUES list.
        final String _tmp_12 = __converters.appleDeviceInfoToString(entity.getAppleDeviceInfo());
        if (_tmp_12 == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, _tmp_12);
        }
        final String _tmp_13 = __converters.separateNotifyInfoToString(entity.getSeparateNotifyInfo());
        if (_tmp_13 == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, _tmp_13);
        }
      }
    };
    // The deletion adapter binds only the two key fields, so a caller needs just fid and user_id
    // set on the entity; every other field is ignored.
    this.__deletionAdapterOfDeviceEntity = new EntityDeletionOrUpdateAdapter<FDeviceEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Both conditions must hold. For example, with rows (fid "a", user "u1") and ("a", "u2"),
        // deleting an entity with "a" and "u1" removes only the first row.
        return "DELETE FROM `devices` WHERE `fid` = ? AND `user_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FDeviceEntity entity) {
        // A null fid or user_id binds NULL, and NULL never equals anything in SQL, so such an
        // entity deletes nothing.
        if (entity.getFid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getFid());
        }
        if (entity.getUserId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUserId());
        }
      }
    };
    // The update adapter writes the same 24 columns as the insert adapter, at the same indices,
    // then binds the two WHERE keys at 25 and 26.
    this.__updateAdapterOfDeviceEntity = new EntityDeletionOrUpdateAdapter<FDeviceEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The statement has 26 placeholders: 24 in SET and 2 in WHERE. OR ABORT means a constraint
        // violation fails the statement and throws; the enclosing transaction in updateDevice is
        // then never marked successful.
        return "UPDATE OR ABORT `devices` SET `fid` = ?,`user_id` = ?,`device_type` = ?,`device_category` = ?,`status` = ?,`lost_info` = ?,`wipe_info` = ?,`component_info` = ?,`is_locating` = ?,`support_sms` = ?,`nameAndImage` = ?,`deviceName` = ?,`findMyInfo` = ?,`share_location` = ?,`offline_findInfo` = ?,`show_tracking_alert` = ?,`find_accountRole` = ?,`eid_generation_strategy` = ?,`accessory_deviceInfo` = ?,`delete_history_time` = ?,`should_show_in_page` = ?,`trust_location_info` = ?,`apple_device_info` = ?,`separate_notify_info` = ? WHERE `fid` = ? AND `user_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FDeviceEntity entity) {
        // Positions 1 to 24 repeat the insert adapter's mapping exactly, so a column added to one
        // adapter has to be added to the other at the same index.
        if (entity.getFid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getFid());
        }
        if (entity.getUserId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUserId());
        }
        if (entity.getDeviceType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDeviceType());
        }
        if (entity.getDeviceCategory() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDeviceCategory());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getStatus());
        }
        // The same converter calls as in the insert adapter, so a row written by either adapter
        // decodes the same way on read.
        final Converters __converters = Converters.INSTANCE;
        final String _tmp = __converters.lostModeInfoToString(entity.getLostInfo());
        if (_tmp == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp);
        }
        final String _tmp_1 = __converters.wipeInfoToString(entity.getWipeInfo());
        if (_tmp_1 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_1);
        }
        final String _tmp_2 = __converters.componentInfoListToString(entity.getComponentInfo());
        if (_tmp_2 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_2);
        }
        // Flags at 9, 10, 14, 16 and 17 use 1 for true and 0 for false here as well.
        final int _tmp_3 = entity.isLocating() ? 1 : 0;
        statement.bindLong(9, _tmp_3);
        final int _tmp_4 = entity.getSupportSms() ? 1 : 0;
        statement.bindLong(10, _tmp_4);
        if (entity.getNameAndImage() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getNameAndImage());
        }
        if (entity.getDeviceName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getDeviceName());
        }
        final String _tmp_5 = __converters.findMyInfoToString(entity.getFindMyInfo());
        if (_tmp_5 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_5);
        }
        final int _tmp_6 = entity.isShareLocation() ? 1 : 0;
        statement.bindLong(14, _tmp_6);
        final String _tmp_7 = __converters.offlineFindInfoToString(entity.getOffLineFindInfo());
        if (_tmp_7 == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, _tmp_7);
        }
        final int _tmp_8 = entity.getShowTrackingAlert() ? 1 : 0;
        statement.bindLong(16, _tmp_8);
        final int _tmp_9 = entity.getFindAccountRole() ? 1 : 0;
        statement.bindLong(17, _tmp_9);
        if (entity.getEidGenerationStrategy() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getEidGenerationStrategy());
        }
        final String _tmp_10 = __converters.accessoryDeviceInfoToString(entity.getAccessoryDeviceInfo());
        if (_tmp_10 == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, _tmp_10);
        }
        // Null delete time becomes NULL, as on insert, so an update can clear a time that was
        // stored earlier.
        if (entity.getDeleteHistoryTime() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, entity.getDeleteHistoryTime());
        }
        if (entity.getShowInPage() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getShowInPage());
        }
        final String _tmp_11 = __converters.trustLocationMapToString(entity.getTrustLocationInfo());
        if (_tmp_11 == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, _tmp_11);
        }
        final String _tmp_12 = __converters.appleDeviceInfoToString(entity.getAppleDeviceInfo());
        if (_tmp_12 == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, _tmp_12);
        }
        final String _tmp_13 = __converters.separateNotifyInfoToString(entity.getSeparateNotifyInfo());
        if (_tmp_13 == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, _tmp_13);
        }
        // Key columns for the WHERE clause
        if (entity.getFid() == null) {
          // Positions 25 and 26 come from the same getters as positions 1 and 2. For example, an
          // entity with fid "a" and user "u" runs SET fid='a', user_id='u', ... WHERE fid='a' AND
          // user_id='u', so this adapter can rewrite a row but cannot move it to a new key.
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getFid());
        }
        if (entity.getUserId() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getUserId());
        }
      }
    };
    // SharedSQLiteStatement compiles its SQL on first acquire and hands the same compiled
    // statement back when it is free; while it is in use, acquire creates a separate statement.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // No WHERE clause, so every row for every user is removed.
        final String _query = "DELETE FROM devices";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByFid = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Unlike the deletion adapter, only fid is matched here, so all users' rows with that fid
        // go.
        final String _query = "DELETE FROM devices WHERE fid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Parameter 1 is the new value and parameter 2 the key; the update methods bind in that
        // order.
        final String _query = "UPDATE devices SET status = ? WHERE fid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLostInfo = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Sets lost_info to the bound text as it is; no converter runs on this path.
        final String _query = "UPDATE devices SET lost_info = ? WHERE fid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateComponentInfo = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // One statement object serves two DAO methods; the string form and the list form end up in
        // the same column.
        final String _query = "UPDATE devices SET component_info = ? WHERE fid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLocating = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Sets the flag on all rows with the fid, whatever their user_id.
        final String _query = "UPDATE devices SET is_locating = ? WHERE fid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateOfflineFindInfo = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Same shape as the other single-column updates: value first, fid second.
        final String _query = "UPDATE devices SET offline_findInfo = ? WHERE fid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTrustLocationInfo = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Replaces the whole stored trust-location text for every row with that fid.
        final String _query = "UPDATE devices SET trust_location_info = ? WHERE fid = ?";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list because the code reaches Converters through its INSTANCE singleton and
   * never asks Room for a converter instance, so none has to be registered on the database
   * builder.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Runs as a suspend function: the callable below is executed by Room off the caller's thread,
   * and the returned Object is either the result or Kotlin's suspension marker. The true argument
   * marks the work as a write transaction, so Room runs it on its transaction executor.
   */
  @Override
  public Object insertDevice(final FDeviceEntity device,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The explicit transaction makes the insert all-or-nothing: setTransactionSuccessful is
        // reached only if insert returns normally, and endTransaction in finally then either
        // commits or rolls back.
        __db.beginTransaction();
        try {
          // INSERT OR REPLACE means calling this twice with the same key leaves one row holding
          // the second entity's values.
          __insertionAdapterOfDeviceEntity.insert(device);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Deletes by fid and user_id through the deletion adapter; when no row matches, nothing happens
   * and no error is raised.
   */
  @Override
  public Object deleteDevice(final FDeviceEntity device,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows removed, which is dropped here, so a caller can't
          // tell whether a row existed.
          __deletionAdapterOfDeviceEntity.handle(device);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Rewrites an existing row in full; if no row has the entity's fid and user_id, nothing is
   * written, whereas insertDevice would create the row.
   */
  @Override
  public Object updateDevice(final FDeviceEntity device,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // A constraint failure under OR ABORT throws out of handle, skips
          // setTransactionSuccessful, and the finally rolls the transaction back.
          __updateAdapterOfDeviceEntity.handle(device);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * The whole list is written in one transaction, so an exception on any entity rolls back the
   * ones already inserted; an empty list commits with no change.
   */
  @Override
  public Object insertDevices(final List<FDeviceEntity> devices,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Entities are inserted in list order, so two entries that clash on a unique key leave
          // only the later one's values.
          __insertionAdapterOfDeviceEntity.insert(devices);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Removes every row in one statement inside a transaction.
   */
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired before the transaction and released in the outer finally,
        // after endTransaction; this order lets the statement be reused even when the delete
        // throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Deletes by fid only; with rows ("a","u1") and ("a","u2"), deleteByFid("a") removes both.
   */
  @Override
  public Object deleteByFid(final String fid, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFid.acquire();
        int _argIndex = 1;
        // A null fid binds NULL, and fid = NULL is never true, so a null argument deletes nothing.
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
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Releasing frees the shared statement so the next deleteByFid can reuse it instead of
          // building another.
          __preparedStmtOfDeleteByFid.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Sets status for every row with the given fid, across all user_ids; a null status binds NULL
   * and clears the column.
   */
  @Override
  public Object updateStatus(final String fid, final String status,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
        int _argIndex = 1;
        // Index 1 takes status because SET status = ? comes before WHERE fid = ? in the SQL;
        // swapping the two binds would write the fid into status.
        if (status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, status);
        }
        _argIndex = 2;
        if (fid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, fid);
        }
        try {
          // The transaction is opened after binding and inside the try, so endTransaction runs
          // whenever beginTransaction has succeeded.
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateStatus.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Stores lostInfo as given, bypassing lostModeInfoToString; the read paths still decode this
   * column with stringToLostModeInfo, so the string has to be in the form that converter parses.
   */
  @Override
  public Object updateLostInfo(final String fid, final String lostInfo,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLostInfo.acquire();
        int _argIndex = 1;
        // Null clears lost_info to NULL, which the read paths then pass to stringToLostModeInfo as
        // null.
        if (lostInfo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, lostInfo);
        }
        _argIndex = 2;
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
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateLostInfo.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Takes the component column as ready-made text; updateComponents does the same write starting
   * from a List<ComponentInfo>.
   */
  @Override
  public Object updateComponentInfo(final String fid, final String componentInfo,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Acquires the same shared statement that updateComponents uses; if the other method holds
        // it at that moment, acquire gives back a separate statement instead of waiting.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateComponentInfo.acquire();
        int _argIndex = 1;
        if (componentInfo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, componentInfo);
        }
        _argIndex = 2;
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
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateComponentInfo.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * The one blocking write in the DAO: it runs on the caller's thread, so it must not be called
   * from the main thread unless the database allows main-thread queries.
   */
  @Override
  public void updateComponents(final String fid, final List<ComponentInfo> componentInfo) {
    // Room throws here if the call is made from inside a coroutine-based transaction, where a
    // blocking call could deadlock against that transaction's thread.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateComponentInfo.acquire();
    int _argIndex = 1;
    final Converters __converters = Converters.INSTANCE;
    // The list is turned into text with the same converter the adapters use, so the stored form
    // matches what insertDevice writes.
    final String _tmp = __converters.componentInfoListToString(componentInfo);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (fid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fid);
    }
    try {
      // The transaction is opened directly on the calling thread instead of through
      // CoroutinesRoom, with the same commit-or-rollback pattern as the suspend writes.
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateComponentInfo.release(_stmt);
    }
  }

  /**
   * Sets is_locating for every row with the given fid.
   */
  @Override
  public Object updateLocating(final String fid, final boolean locating,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLocating.acquire();
        int _argIndex = 1;
        // The flag is stored as an integer: true becomes 1 and false becomes 0, the encoding the
        // read paths expect when they test for != 0.
        final int _tmp = locating ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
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
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateLocating.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Writes offline_findInfo from raw text; the read paths parse it with stringToOfflineFindInfo,
   * so the text has to be in that converter's format.
   */
  @Override
  public Object updateOfflineFindInfo(final String fid, final String offLineFindInfo,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOfflineFindInfo.acquire();
        int _argIndex = 1;
        // Null clears the column to NULL.
        if (offLineFindInfo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, offLineFindInfo);
        }
        _argIndex = 2;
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
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateOfflineFindInfo.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Replaces the entire trust-location text for the fid; reads parse it back into a Map with
   * stringToTrustLocationMap.
   */
  @Override
  public Object updateTrustLocationInfo(final String fid, final String trustLocationInfo,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTrustLocationInfo.acquire();
        int _argIndex = 1;
        // A null argument binds NULL, and reads then pass a null string to the map converter.
        if (trustLocationInfo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, trustLocationInfo);
        }
        _argIndex = 2;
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
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateTrustLocationInfo.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Looks up one row by fid and returns it as an entity, or null when none exists. If several rows
   * share the fid under different user_ids, the first row SQLite returns is used; with no ORDER
   * BY, which row that is isn't fixed.
   */
  @Override
  public Object getDeviceByFid(final String fid,
      final Continuation<? super FDeviceEntity> $completion) {
    final String _sql = "SELECT * FROM devices WHERE fid = ?";
    // RoomSQLiteQuery instances come from a pool keyed by argument count; this one has one
    // placeholder and has to go back to the pool via release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (fid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fid);
    }
    // The false argument to execute below means no transaction; the signal is passed so Room can
    // react when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<FDeviceEntity>() {
      @Override
      @Nullable
      public FDeviceEntity call() throws Exception {
        // The false argument means the cursor is not copied into memory first; it is read directly
        // and closed in the finally.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indices are looked up by column name, not position, so the column order in the table
          // doesn't matter, but a missing column throws IllegalArgumentException before any row is
          // read.
          final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
          final int _cursorIndexOfDeviceCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "device_category");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfLostInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "lost_info");
          final int _cursorIndexOfWipeInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "wipe_info");
          final int _cursorIndexOfComponentInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "component_info");
          final int _cursorIndexOfIsLocating = CursorUtil.getColumnIndexOrThrow(_cursor, "is_locating");
          final int _cursorIndexOfSupportSms = CursorUtil.getColumnIndexOrThrow(_cursor, "support_sms");
          final int _cursorIndexOfNameAndImage = CursorUtil.getColumnIndexOrThrow(_cursor, "nameAndImage");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfFindMyInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "findMyInfo");
          final int _cursorIndexOfShareLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "share_location");
          final int _cursorIndexOfOffLineFindInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "offline_findInfo");
          final int _cursorIndexOfShowTrackingAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "show_tracking_alert");
          final int _cursorIndexOfFindAccountRole = CursorUtil.getColumnIndexOrThrow(_cursor, "find_accountRole");
          final int _cursorIndexOfEidGenerationStrategy = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_generation_strategy");
          final int _cursorIndexOfAccessoryDeviceInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "accessory_deviceInfo");
          final int _cursorIndexOfDeleteHistoryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_history_time");
          final int _cursorIndexOfShowInPage = CursorUtil.getColumnIndexOrThrow(_cursor, "should_show_in_page");
          final int _cursorIndexOfTrustLocationInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "trust_location_info");
          final int _cursorIndexOfAppleDeviceInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "apple_device_info");
          final int _cursorIndexOfSeparateNotifyInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "separate_notify_info");
          final FDeviceEntity _result;
          // moveToFirst returns false on an empty result, which produces the null result below.
          if (_cursor.moveToFirst()) {
            final String _tmpFid;
            // Each nullable text column is tested with isNull first, so a stored NULL becomes a
            // Java null and not whatever getString would give.
            if (_cursor.isNull(_cursorIndexOfFid)) {
              _tmpFid = null;
            } else {
              _tmpFid = _cursor.getString(_cursorIndexOfFid);
            }
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpDeviceType;
            if (_cursor.isNull(_cursorIndexOfDeviceType)) {
              _tmpDeviceType = null;
            } else {
              _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
            }
            final String _tmpDeviceCategory;
            if (_cursor.isNull(_cursorIndexOfDeviceCategory)) {
              _tmpDeviceCategory = null;
            } else {
              _tmpDeviceCategory = _cursor.getString(_cursorIndexOfDeviceCategory);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfLostInfo)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfLostInfo);
            }
            // Structured columns are first read as raw strings, then handed to the converter,
            // which receives null whenever the column is NULL.
            final Converters __converters = Converters.INSTANCE;
            final LostModeInfo _tmpLostInfo;
            _tmpLostInfo = __converters.stringToLostModeInfo(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfWipeInfo)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfWipeInfo);
            }
            final WipeInfo _tmpWipeInfo;
            _tmpWipeInfo = __converters.stringToWipeInfo(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfComponentInfo)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfComponentInfo);
            }
            final List<ComponentInfo> _tmpComponentInfo;
            _tmpComponentInfo = __converters.stringToComponentInfoList(_tmp_2);
            final boolean _tmpIsLocating;
            final int _tmp_3;
            // Booleans are decoded as value != 0, so 1 becomes true and 0 false, and any other
            // nonzero integer, such as 2, would also become true.
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsLocating);
            _tmpIsLocating = _tmp_3 != 0;
            final boolean _tmpSupportSms;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSupportSms);
            _tmpSupportSms = _tmp_4 != 0;
            final String _tmpNameAndImage;
            if (_cursor.isNull(_cursorIndexOfNameAndImage)) {
              _tmpNameAndImage = null;
            } else {
              _tmpNameAndImage = _cursor.getString(_cursorIndexOfNameAndImage);
            }
            final String _tmpDeviceName;
            if (_cursor.isNull(_cursorIndexOfDeviceName)) {
              _tmpDeviceName = null;
            } else {
              _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            }
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfFindMyInfo)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfFindMyInfo);
            }
            final FindMyInfo _tmpFindMyInfo;
            _tmpFindMyInfo = __converters.stringToFindMyInfo(_tmp_5);
            final boolean _tmpIsShareLocation;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfShareLocation);
            _tmpIsShareLocation = _tmp_6 != 0;
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfOffLineFindInfo)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfOffLineFindInfo);
            }
            final OfflineFindInfo _tmpOffLineFindInfo;
            _tmpOffLineFindInfo = __converters.stringToOfflineFindInfo(_tmp_7);
            final boolean _tmpShowTrackingAlert;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfShowTrackingAlert);
            _tmpShowTrackingAlert = _tmp_8 != 0;
            final boolean _tmpFindAccountRole;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfFindAccountRole);
            _tmpFindAccountRole = _tmp_9 != 0;
            final String _tmpEidGenerationStrategy;
            if (_cursor.isNull(_cursorIndexOfEidGenerationStrategy)) {
              _tmpEidGenerationStrategy = null;
            } else {
              _tmpEidGenerationStrategy = _cursor.getString(_cursorIndexOfEidGenerationStrategy);
            }
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfAccessoryDeviceInfo)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfAccessoryDeviceInfo);
            }
            final AccessoryDeviceInfo _tmpAccessoryDeviceInfo;
            _tmpAccessoryDeviceInfo = __converters.stringToAccessoryDeviceInfo(_tmp_10);
            // delete_history_time is read into a boxed Long so that NULL stays null instead of
            // becoming 0.
            final Long _tmpDeleteHistoryTime;
            if (_cursor.isNull(_cursorIndexOfDeleteHistoryTime)) {
              _tmpDeleteHistoryTime = null;
            } else {
              _tmpDeleteHistoryTime = _cursor.getLong(_cursorIndexOfDeleteHistoryTime);
            }
            // The should_show_in_page value is held as _tmpPageTab and passed in the slot after
            // the delete time.
            final String _tmpPageTab;
            if (_cursor.isNull(_cursorIndexOfShowInPage)) {
              _tmpPageTab = null;
            } else {
              _tmpPageTab = _cursor.getString(_cursorIndexOfShowInPage);
            }
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfTrustLocationInfo)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfTrustLocationInfo);
            }
            final Map<String, TrustLocationInfo> _tmpTrustLocationInfo;
            _tmpTrustLocationInfo = __converters.stringToTrustLocationMap(_tmp_11);
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfAppleDeviceInfo)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfAppleDeviceInfo);
            }
            final AppleDeviceInfo _tmpAppleDeviceInfo;
            _tmpAppleDeviceInfo = __converters.stringToAppleDeviceInfo(_tmp_12);
            final String _tmp_13;
            if (_cursor.isNull(_cursorIndexOfSeparateNotifyInfo)) {
              _tmp_13 = null;
            } else {
              _tmp_13 = _cursor.getString(_cursorIndexOfSeparateNotifyInfo);
            }
            final SeparateNotifyInfo _tmpSeparateNotifyInfo;
            _tmpSeparateNotifyInfo = __converters.stringToSeparateNotifyInfo(_tmp_13);
            // Arguments are passed by position and several neighbouring ones share a type, such as
            // the four leading Strings, so a swap would still compile but mix up fields; the order
            // has to match FDeviceEntity's constructor.
            _result = new FDeviceEntity(_tmpFid,_tmpUserId,_tmpDeviceType,_tmpDeviceCategory,_tmpStatus,_tmpLostInfo,_tmpWipeInfo,_tmpComponentInfo,_tmpIsLocating,_tmpSupportSms,_tmpNameAndImage,_tmpDeviceName,_tmpFindMyInfo,_tmpIsShareLocation,_tmpOffLineFindInfo,_tmpShowTrackingAlert,_tmpFindAccountRole,_tmpEidGenerationStrategy,_tmpAccessoryDeviceInfo,_tmpDeleteHistoryTime,_tmpPageTab,_tmpTrustLocationInfo,_tmpAppleDeviceInfo,_tmpSeparateNotifyInfo);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released even when decoding throws; after
          // release the RoomSQLiteQuery may be reused by another query.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Blocking version of getDevicesByUserId: it queries on the calling thread and returns every row
   * for the user; a null or unknown userId yields an empty list, never null.
   */
  @Override
  public List<FDeviceEntity> getDevicesByUserIdSync(final String userId) {
    final String _sql = "SELECT * FROM devices WHERE user_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // The check runs after binding but before the query, so a call from inside a coroutine-based
    // transaction fails before touching the database.
    __db.assertNotSuspendingTransaction();
    // No cancellation signal is passed, so this query can't be cancelled once started.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
      final int _cursorIndexOfDeviceCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "device_category");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfLostInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "lost_info");
      final int _cursorIndexOfWipeInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "wipe_info");
      final int _cursorIndexOfComponentInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "component_info");
      final int _cursorIndexOfIsLocating = CursorUtil.getColumnIndexOrThrow(_cursor, "is_locating");
      final int _cursorIndexOfSupportSms = CursorUtil.getColumnIndexOrThrow(_cursor, "support_sms");
      final int _cursorIndexOfNameAndImage = CursorUtil.getColumnIndexOrThrow(_cursor, "nameAndImage");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
      final int _cursorIndexOfFindMyInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "findMyInfo");
      final int _cursorIndexOfShareLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "share_location");
      final int _cursorIndexOfOffLineFindInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "offline_findInfo");
      final int _cursorIndexOfShowTrackingAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "show_tracking_alert");
      final int _cursorIndexOfFindAccountRole = CursorUtil.getColumnIndexOrThrow(_cursor, "find_accountRole");
      final int _cursorIndexOfEidGenerationStrategy = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_generation_strategy");
      final int _cursorIndexOfAccessoryDeviceInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "accessory_deviceInfo");
      final int _cursorIndexOfDeleteHistoryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_history_time");
      final int _cursorIndexOfShowInPage = CursorUtil.getColumnIndexOrThrow(_cursor, "should_show_in_page");
      final int _cursorIndexOfTrustLocationInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "trust_location_info");
      final int _cursorIndexOfAppleDeviceInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "apple_device_info");
      final int _cursorIndexOfSeparateNotifyInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "separate_notify_info");
      // The list is sized from getCount, which is the number of rows the query returned.
      final List<FDeviceEntity> _result = new ArrayList<FDeviceEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext both moves forward and ends the loop
      // when no rows remain; an empty result leaves the list empty.
      while (_cursor.moveToNext()) {
        final FDeviceEntity _item;
        final String _tmpFid;
        if (_cursor.isNull(_cursorIndexOfFid)) {
          _tmpFid = null;
        } else {
          _tmpFid = _cursor.getString(_cursorIndexOfFid);
        }
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpDeviceType;
        if (_cursor.isNull(_cursorIndexOfDeviceType)) {
          _tmpDeviceType = null;
        } else {
          _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
        }
        final String _tmpDeviceCategory;
        if (_cursor.isNull(_cursorIndexOfDeviceCategory)) {
          _tmpDeviceCategory = null;
        } else {
          _tmpDeviceCategory = _cursor.getString(_cursorIndexOfDeviceCategory);
        }
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfLostInfo)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfLostInfo);
        }
        // The converter is fetched again for each row; it is the same singleton every time.
        final Converters __converters = Converters.INSTANCE;
        final LostModeInfo _tmpLostInfo;
        _tmpLostInfo = __converters.stringToLostModeInfo(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfWipeInfo)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfWipeInfo);
        }
        final WipeInfo _tmpWipeInfo;
        _tmpWipeInfo = __converters.stringToWipeInfo(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfComponentInfo)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfComponentInfo);
        }
        final List<ComponentInfo> _tmpComponentInfo;
        // The component list comes back as whatever stringToComponentInfoList returns for the
        // stored text, including for a NULL column.
        _tmpComponentInfo = __converters.stringToComponentInfoList(_tmp_2);
        final boolean _tmpIsLocating;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsLocating);
        // Same != 0 test as in getDeviceByFid; flags written through this DAO are only ever 1 or
        // 0.
        _tmpIsLocating = _tmp_3 != 0;
        final boolean _tmpSupportSms;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSupportSms);
        _tmpSupportSms = _tmp_4 != 0;
        final String _tmpNameAndImage;
        if (_cursor.isNull(_cursorIndexOfNameAndImage)) {
          _tmpNameAndImage = null;
        } else {
          _tmpNameAndImage = _cursor.getString(_cursorIndexOfNameAndImage);
        }
        final String _tmpDeviceName;
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _tmpDeviceName = null;
        } else {
          _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
        }
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfFindMyInfo)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfFindMyInfo);
        }
        final FindMyInfo _tmpFindMyInfo;
        _tmpFindMyInfo = __converters.stringToFindMyInfo(_tmp_5);
        final boolean _tmpIsShareLocation;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfShareLocation);
        _tmpIsShareLocation = _tmp_6 != 0;
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfOffLineFindInfo)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfOffLineFindInfo);
        }
        final OfflineFindInfo _tmpOffLineFindInfo;
        _tmpOffLineFindInfo = __converters.stringToOfflineFindInfo(_tmp_7);
        final boolean _tmpShowTrackingAlert;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfShowTrackingAlert);
        _tmpShowTrackingAlert = _tmp_8 != 0;
        final boolean _tmpFindAccountRole;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfFindAccountRole);
        _tmpFindAccountRole = _tmp_9 != 0;
        final String _tmpEidGenerationStrategy;
        if (_cursor.isNull(_cursorIndexOfEidGenerationStrategy)) {
          _tmpEidGenerationStrategy = null;
        } else {
          _tmpEidGenerationStrategy = _cursor.getString(_cursorIndexOfEidGenerationStrategy);
        }
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfAccessoryDeviceInfo)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfAccessoryDeviceInfo);
        }
        final AccessoryDeviceInfo _tmpAccessoryDeviceInfo;
        _tmpAccessoryDeviceInfo = __converters.stringToAccessoryDeviceInfo(_tmp_10);
        final Long _tmpDeleteHistoryTime;
        if (_cursor.isNull(_cursorIndexOfDeleteHistoryTime)) {
          _tmpDeleteHistoryTime = null;
        } else {
          // getLong runs only after the NULL check, so the boxed value is null exactly when the
          // column is NULL.
          _tmpDeleteHistoryTime = _cursor.getLong(_cursorIndexOfDeleteHistoryTime);
        }
        final String _tmpPageTab;
        if (_cursor.isNull(_cursorIndexOfShowInPage)) {
          _tmpPageTab = null;
        } else {
          _tmpPageTab = _cursor.getString(_cursorIndexOfShowInPage);
        }
        final String _tmp_11;
        if (_cursor.isNull(_cursorIndexOfTrustLocationInfo)) {
          _tmp_11 = null;
        } else {
          _tmp_11 = _cursor.getString(_cursorIndexOfTrustLocationInfo);
        }
        final Map<String, TrustLocationInfo> _tmpTrustLocationInfo;
        _tmpTrustLocationInfo = __converters.stringToTrustLocationMap(_tmp_11);
        final String _tmp_12;
        if (_cursor.isNull(_cursorIndexOfAppleDeviceInfo)) {
          _tmp_12 = null;
        } else {
          _tmp_12 = _cursor.getString(_cursorIndexOfAppleDeviceInfo);
        }
        final AppleDeviceInfo _tmpAppleDeviceInfo;
        _tmpAppleDeviceInfo = __converters.stringToAppleDeviceInfo(_tmp_12);
        final String _tmp_13;
        if (_cursor.isNull(_cursorIndexOfSeparateNotifyInfo)) {
          _tmp_13 = null;
        } else {
          _tmp_13 = _cursor.getString(_cursorIndexOfSeparateNotifyInfo);
        }
        final SeparateNotifyInfo _tmpSeparateNotifyInfo;
        _tmpSeparateNotifyInfo = __converters.stringToSeparateNotifyInfo(_tmp_13);
        // Each row becomes a new entity; the rows are not linked to each other or to earlier
        // results.
        _item = new FDeviceEntity(_tmpFid,_tmpUserId,_tmpDeviceType,_tmpDeviceCategory,_tmpStatus,_tmpLostInfo,_tmpWipeInfo,_tmpComponentInfo,_tmpIsLocating,_tmpSupportSms,_tmpNameAndImage,_tmpDeviceName,_tmpFindMyInfo,_tmpIsShareLocation,_tmpOffLineFindInfo,_tmpShowTrackingAlert,_tmpFindAccountRole,_tmpEidGenerationStrategy,_tmpAccessoryDeviceInfo,_tmpDeleteHistoryTime,_tmpPageTab,_tmpTrustLocationInfo,_tmpAppleDeviceInfo,_tmpSeparateNotifyInfo);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool on both the normal and the
      // exception path, so a failed decode doesn't leak the cursor.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Blocking read of every row in the table, for every user; an empty table returns an empty list.
   */
  @Override
  public List<FDeviceEntity> getAllDevicesSync() {
    final String _sql = "SELECT * FROM devices";
    // Zero arguments: the SQL has no placeholders, so nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs directly on the calling thread, with no transaction and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
      final int _cursorIndexOfDeviceCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "device_category");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfLostInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "lost_info");
      final int _cursorIndexOfWipeInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "wipe_info");
      final int _cursorIndexOfComponentInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "component_info");
      final int _cursorIndexOfIsLocating = CursorUtil.getColumnIndexOrThrow(_cursor, "is_locating");
      final int _cursorIndexOfSupportSms = CursorUtil.getColumnIndexOrThrow(_cursor, "support_sms");
      final int _cursorIndexOfNameAndImage = CursorUtil.getColumnIndexOrThrow(_cursor, "nameAndImage");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
      final int _cursorIndexOfFindMyInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "findMyInfo");
      final int _cursorIndexOfShareLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "share_location");
      final int _cursorIndexOfOffLineFindInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "offline_findInfo");
      final int _cursorIndexOfShowTrackingAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "show_tracking_alert");
      final int _cursorIndexOfFindAccountRole = CursorUtil.getColumnIndexOrThrow(_cursor, "find_accountRole");
      final int _cursorIndexOfEidGenerationStrategy = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_generation_strategy");
      final int _cursorIndexOfAccessoryDeviceInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "accessory_deviceInfo");
      final int _cursorIndexOfDeleteHistoryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_history_time");
      final int _cursorIndexOfShowInPage = CursorUtil.getColumnIndexOrThrow(_cursor, "should_show_in_page");
      final int _cursorIndexOfTrustLocationInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "trust_location_info");
      final int _cursorIndexOfAppleDeviceInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "apple_device_info");
      final int _cursorIndexOfSeparateNotifyInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "separate_notify_info");
      // Presized to the row count, which for this query is the whole table.
      final List<FDeviceEntity> _result = new ArrayList<FDeviceEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FDeviceEntity _item;
        final String _tmpFid;
        if (_cursor.isNull(_cursorIndexOfFid)) {
          _tmpFid = null;
        } else {
          _tmpFid = _cursor.getString(_cursorIndexOfFid);
        }
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpDeviceType;
        if (_cursor.isNull(_cursorIndexOfDeviceType)) {
          _tmpDeviceType = null;
        } else {
          _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
        }
        final String _tmpDeviceCategory;
        if (_cursor.isNull(_cursorIndexOfDeviceCategory)) {
          _tmpDeviceCategory = null;
        } else {
          _tmpDeviceCategory = _cursor.getString(_cursorIndexOfDeviceCategory);
        }
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfLostInfo)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfLostInfo);
        }
        // Structured columns are decoded row by row with the same converter calls as every other
        // read in this DAO.
        final Converters __converters = Converters.INSTANCE;
        final LostModeInfo _tmpLostInfo;
        _tmpLostInfo = __converters.stringToLostModeInfo(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfWipeInfo)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfWipeInfo);
        }
        final WipeInfo _tmpWipeInfo;
        _tmpWipeInfo = __converters.stringToWipeInfo(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfComponentInfo)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfComponentInfo);
        }
        final List<ComponentInfo> _tmpComponentInfo;
        _tmpComponentInfo = __converters.stringToComponentInfoList(_tmp_2);
        final boolean _tmpIsLocating;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsLocating);
        // Flag columns decode with != 0, matching the 1/0 written by the adapters and by
        // updateLocating.
        _tmpIsLocating = _tmp_3 != 0;
        final boolean _tmpSupportSms;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSupportSms);
        _tmpSupportSms = _tmp_4 != 0;
        final String _tmpNameAndImage;
        if (_cursor.isNull(_cursorIndexOfNameAndImage)) {
          _tmpNameAndImage = null;
        } else {
          _tmpNameAndImage = _cursor.getString(_cursorIndexOfNameAndImage);
        }
        final String _tmpDeviceName;
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _tmpDeviceName = null;
        } else {
          _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
        }
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfFindMyInfo)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfFindMyInfo);
        }
        final FindMyInfo _tmpFindMyInfo;
        _tmpFindMyInfo = __converters.stringToFindMyInfo(_tmp_5);
        final boolean _tmpIsShareLocation;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfShareLocation);
        _tmpIsShareLocation = _tmp_6 != 0;
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfOffLineFindInfo)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfOffLineFindInfo);
        }
        final OfflineFindInfo _tmpOffLineFindInfo;
        _tmpOffLineFindInfo = __converters.stringToOfflineFindInfo(_tmp_7);
        final boolean _tmpShowTrackingAlert;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfShowTrackingAlert);
        _tmpShowTrackingAlert = _tmp_8 != 0;
        final boolean _tmpFindAccountRole;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfFindAccountRole);
        _tmpFindAccountRole = _tmp_9 != 0;
        final String _tmpEidGenerationStrategy;
        if (_cursor.isNull(_cursorIndexOfEidGenerationStrategy)) {
          _tmpEidGenerationStrategy = null;
        } else {
          _tmpEidGenerationStrategy = _cursor.getString(_cursorIndexOfEidGenerationStrategy);
        }
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfAccessoryDeviceInfo)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfAccessoryDeviceInfo);
        }
        final AccessoryDeviceInfo _tmpAccessoryDeviceInfo;
        _tmpAccessoryDeviceInfo = __converters.stringToAccessoryDeviceInfo(_tmp_10);
        final Long _tmpDeleteHistoryTime;
        if (_cursor.isNull(_cursorIndexOfDeleteHistoryTime)) {
          _tmpDeleteHistoryTime = null;
        } else {
          _tmpDeleteHistoryTime = _cursor.getLong(_cursorIndexOfDeleteHistoryTime);
        }
        final String _tmpPageTab;
        if (_cursor.isNull(_cursorIndexOfShowInPage)) {
          _tmpPageTab = null;
        } else {
          _tmpPageTab = _cursor.getString(_cursorIndexOfShowInPage);
        }
        final String _tmp_11;
        if (_cursor.isNull(_cursorIndexOfTrustLocationInfo)) {
          _tmp_11 = null;
        } else {
          _tmp_11 = _cursor.getString(_cursorIndexOfTrustLocationInfo);
        }
        final Map<String, TrustLocationInfo> _tmpTrustLocationInfo;
        _tmpTrustLocationInfo = __converters.stringToTrustLocationMap(_tmp_11);
        final String _tmp_12;
        if (_cursor.isNull(_cursorIndexOfAppleDeviceInfo)) {
          _tmp_12 = null;
        } else {
          _tmp_12 = _cursor.getString(_cursorIndexOfAppleDeviceInfo);
        }
        final AppleDeviceInfo _tmpAppleDeviceInfo;
        _tmpAppleDeviceInfo = __converters.stringToAppleDeviceInfo(_tmp_12);
        final String _tmp_13;
        if (_cursor.isNull(_cursorIndexOfSeparateNotifyInfo)) {
          _tmp_13 = null;
        } else {
          _tmp_13 = _cursor.getString(_cursorIndexOfSeparateNotifyInfo);
        }
        final SeparateNotifyInfo _tmpSeparateNotifyInfo;
        _tmpSeparateNotifyInfo = __converters.stringToSeparateNotifyInfo(_tmp_13);
        // Built in the same argument order as in getDeviceByFid, so both methods give equal
        // entities for the same row.
        _item = new FDeviceEntity(_tmpFid,_tmpUserId,_tmpDeviceType,_tmpDeviceCategory,_tmpStatus,_tmpLostInfo,_tmpWipeInfo,_tmpComponentInfo,_tmpIsLocating,_tmpSupportSms,_tmpNameAndImage,_tmpDeviceName,_tmpFindMyInfo,_tmpIsShareLocation,_tmpOffLineFindInfo,_tmpShowTrackingAlert,_tmpFindAccountRole,_tmpEidGenerationStrategy,_tmpAccessoryDeviceInfo,_tmpDeleteHistoryTime,_tmpPageTab,_tmpTrustLocationInfo,_tmpAppleDeviceInfo,_tmpSeparateNotifyInfo);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing here also covers an exception from getColumnIndexOrThrow, which is called inside
      // the try.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Suspend version of getAllDevicesSync: same query and row decoding, but run through
   * CoroutinesRoom.execute with no transaction.
   */
  @Override
  public Object getAllDevices(final Continuation<? super List<FDeviceEntity>> $completion) {
    final String _sql = "SELECT * FROM devices";
    // The query is taken from the pool when the method is called, not when the callable runs, and
    // is released inside the callable's finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FDeviceEntity>>() {
      @Override
      @NonNull
      public List<FDeviceEntity> call() throws Exception {
        // The cursor is opened inside the callable, so it lives on Room's executor thread and
        // never on the caller's.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
          final int _cursorIndexOfDeviceCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "device_category");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfLostInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "lost_info");
          final int _cursorIndexOfWipeInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "wipe_info");
          final int _cursorIndexOfComponentInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "component_info");
          final int _cursorIndexOfIsLocating = CursorUtil.getColumnIndexOrThrow(_cursor, "is_locating");
          final int _cursorIndexOfSupportSms = CursorUtil.getColumnIndexOrThrow(_cursor, "support_sms");
          final int _cursorIndexOfNameAndImage = CursorUtil.getColumnIndexOrThrow(_cursor, "nameAndImage");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfFindMyInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "findMyInfo");
          final int _cursorIndexOfShareLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "share_location");
          final int _cursorIndexOfOffLineFindInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "offline_findInfo");
          final int _cursorIndexOfShowTrackingAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "show_tracking_alert");
          final int _cursorIndexOfFindAccountRole = CursorUtil.getColumnIndexOrThrow(_cursor, "find_accountRole");
          final int _cursorIndexOfEidGenerationStrategy = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_generation_strategy");
          final int _cursorIndexOfAccessoryDeviceInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "accessory_deviceInfo");
          final int _cursorIndexOfDeleteHistoryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_history_time");
          final int _cursorIndexOfShowInPage = CursorUtil.getColumnIndexOrThrow(_cursor, "should_show_in_page");
          final int _cursorIndexOfTrustLocationInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "trust_location_info");
          final int _cursorIndexOfAppleDeviceInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "apple_device_info");
          final int _cursorIndexOfSeparateNotifyInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "separate_notify_info");
          // Presized to the row count; ArrayList still grows past that if needed.
          final List<FDeviceEntity> _result = new ArrayList<FDeviceEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FDeviceEntity _item;
            final String _tmpFid;
            if (_cursor.isNull(_cursorIndexOfFid)) {
              _tmpFid = null;
            } else {
              _tmpFid = _cursor.getString(_cursorIndexOfFid);
            }
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpDeviceType;
            if (_cursor.isNull(_cursorIndexOfDeviceType)) {
              _tmpDeviceType = null;
            } else {
              _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
            }
            final String _tmpDeviceCategory;
            if (_cursor.isNull(_cursorIndexOfDeviceCategory)) {
              _tmpDeviceCategory = null;
            } else {
              _tmpDeviceCategory = _cursor.getString(_cursorIndexOfDeviceCategory);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfLostInfo)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfLostInfo);
            }
            // Parsing happens inside the callable, so a converter exception comes out of the
            // suspend call as a normal exception.
            final Converters __converters = Converters.INSTANCE;
            final LostModeInfo _tmpLostInfo;
            _tmpLostInfo = __converters.stringToLostModeInfo(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfWipeInfo)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfWipeInfo);
            }
            final WipeInfo _tmpWipeInfo;
            _tmpWipeInfo = __converters.stringToWipeInfo(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfComponentInfo)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfComponentInfo);
            }
            final List<ComponentInfo> _tmpComponentInfo;
            _tmpComponentInfo = __converters.stringToComponentInfoList(_tmp_2);
            final boolean _tmpIsLocating;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsLocating);
            _tmpIsLocating = _tmp_3 != 0;
            final boolean _tmpSupportSms;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSupportSms);
            _tmpSupportSms = _tmp_4 != 0;
            final String _tmpNameAndImage;
            if (_cursor.isNull(_cursorIndexOfNameAndImage)) {
              _tmpNameAndImage = null;
            } else {
              _tmpNameAndImage = _cursor.getString(_cursorIndexOfNameAndImage);
            }
            final String _tmpDeviceName;
            if (_cursor.isNull(_cursorIndexOfDeviceName)) {
              _tmpDeviceName = null;
            } else {
              _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            }
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfFindMyInfo)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfFindMyInfo);
            }
            final FindMyInfo _tmpFindMyInfo;
            _tmpFindMyInfo = __converters.stringToFindMyInfo(_tmp_5);
            final boolean _tmpIsShareLocation;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfShareLocation);
            _tmpIsShareLocation = _tmp_6 != 0;
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfOffLineFindInfo)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfOffLineFindInfo);
            }
            final OfflineFindInfo _tmpOffLineFindInfo;
            _tmpOffLineFindInfo = __converters.stringToOfflineFindInfo(_tmp_7);
            final boolean _tmpShowTrackingAlert;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfShowTrackingAlert);
            _tmpShowTrackingAlert = _tmp_8 != 0;
            final boolean _tmpFindAccountRole;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfFindAccountRole);
            _tmpFindAccountRole = _tmp_9 != 0;
            final String _tmpEidGenerationStrategy;
            if (_cursor.isNull(_cursorIndexOfEidGenerationStrategy)) {
              _tmpEidGenerationStrategy = null;
            } else {
              _tmpEidGenerationStrategy = _cursor.getString(_cursorIndexOfEidGenerationStrategy);
            }
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfAccessoryDeviceInfo)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfAccessoryDeviceInfo);
            }
            final AccessoryDeviceInfo _tmpAccessoryDeviceInfo;
            _tmpAccessoryDeviceInfo = __converters.stringToAccessoryDeviceInfo(_tmp_10);
            final Long _tmpDeleteHistoryTime;
            if (_cursor.isNull(_cursorIndexOfDeleteHistoryTime)) {
              _tmpDeleteHistoryTime = null;
            } else {
              _tmpDeleteHistoryTime = _cursor.getLong(_cursorIndexOfDeleteHistoryTime);
            }
            final String _tmpPageTab;
            if (_cursor.isNull(_cursorIndexOfShowInPage)) {
              _tmpPageTab = null;
            } else {
              _tmpPageTab = _cursor.getString(_cursorIndexOfShowInPage);
            }
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfTrustLocationInfo)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfTrustLocationInfo);
            }
            final Map<String, TrustLocationInfo> _tmpTrustLocationInfo;
            _tmpTrustLocationInfo = __converters.stringToTrustLocationMap(_tmp_11);
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfAppleDeviceInfo)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfAppleDeviceInfo);
            }
            final AppleDeviceInfo _tmpAppleDeviceInfo;
            _tmpAppleDeviceInfo = __converters.stringToAppleDeviceInfo(_tmp_12);
            final String _tmp_13;
            if (_cursor.isNull(_cursorIndexOfSeparateNotifyInfo)) {
              _tmp_13 = null;
            } else {
              _tmp_13 = _cursor.getString(_cursorIndexOfSeparateNotifyInfo);
            }
            final SeparateNotifyInfo _tmpSeparateNotifyInfo;
            _tmpSeparateNotifyInfo = __converters.stringToSeparateNotifyInfo(_tmp_13);
            // The same 24 arguments in the same order as the other reads; a new column has to be
            // added here as well as in the five other read methods.
            _item = new FDeviceEntity(_tmpFid,_tmpUserId,_tmpDeviceType,_tmpDeviceCategory,_tmpStatus,_tmpLostInfo,_tmpWipeInfo,_tmpComponentInfo,_tmpIsLocating,_tmpSupportSms,_tmpNameAndImage,_tmpDeviceName,_tmpFindMyInfo,_tmpIsShareLocation,_tmpOffLineFindInfo,_tmpShowTrackingAlert,_tmpFindAccountRole,_tmpEidGenerationStrategy,_tmpAccessoryDeviceInfo,_tmpDeleteHistoryTime,_tmpPageTab,_tmpTrustLocationInfo,_tmpAppleDeviceInfo,_tmpSeparateNotifyInfo);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Cleanup runs on the executor thread once all rows are decoded or an exception occurs.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Suspend lookup of all rows for a user, across every should_show_in_page value; a null userId
   * binds NULL and matches no row.
   */
  @Override
  public Object getDevicesByUserId(final String userId,
      final Continuation<? super List<FDeviceEntity>> $completion) {
    final String _sql = "SELECT * FROM devices WHERE user_id = ?";
    // One placeholder, so the pooled query is taken with an argument count of 1 and userId is
    // bound at index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FDeviceEntity>>() {
      @Override
      @NonNull
      public List<FDeviceEntity> call() throws Exception {
        // Opens the cursor on Room's executor; the parameter was bound earlier on the caller's
        // thread.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
          final int _cursorIndexOfDeviceCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "device_category");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfLostInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "lost_info");
          final int _cursorIndexOfWipeInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "wipe_info");
          final int _cursorIndexOfComponentInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "component_info");
          final int _cursorIndexOfIsLocating = CursorUtil.getColumnIndexOrThrow(_cursor, "is_locating");
          final int _cursorIndexOfSupportSms = CursorUtil.getColumnIndexOrThrow(_cursor, "support_sms");
          final int _cursorIndexOfNameAndImage = CursorUtil.getColumnIndexOrThrow(_cursor, "nameAndImage");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfFindMyInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "findMyInfo");
          final int _cursorIndexOfShareLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "share_location");
          final int _cursorIndexOfOffLineFindInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "offline_findInfo");
          final int _cursorIndexOfShowTrackingAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "show_tracking_alert");
          final int _cursorIndexOfFindAccountRole = CursorUtil.getColumnIndexOrThrow(_cursor, "find_accountRole");
          final int _cursorIndexOfEidGenerationStrategy = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_generation_strategy");
          final int _cursorIndexOfAccessoryDeviceInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "accessory_deviceInfo");
          final int _cursorIndexOfDeleteHistoryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_history_time");
          final int _cursorIndexOfShowInPage = CursorUtil.getColumnIndexOrThrow(_cursor, "should_show_in_page");
          final int _cursorIndexOfTrustLocationInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "trust_location_info");
          final int _cursorIndexOfAppleDeviceInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "apple_device_info");
          final int _cursorIndexOfSeparateNotifyInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "separate_notify_info");
          // Each matching row adds one entity; with no ORDER BY, the list order is whatever SQLite
          // returns.
          final List<FDeviceEntity> _result = new ArrayList<FDeviceEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FDeviceEntity _item;
            final String _tmpFid;
            if (_cursor.isNull(_cursorIndexOfFid)) {
              _tmpFid = null;
            } else {
              _tmpFid = _cursor.getString(_cursorIndexOfFid);
            }
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpDeviceType;
            if (_cursor.isNull(_cursorIndexOfDeviceType)) {
              _tmpDeviceType = null;
            } else {
              _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
            }
            final String _tmpDeviceCategory;
            if (_cursor.isNull(_cursorIndexOfDeviceCategory)) {
              _tmpDeviceCategory = null;
            } else {
              _tmpDeviceCategory = _cursor.getString(_cursorIndexOfDeviceCategory);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfLostInfo)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfLostInfo);
            }
            // String columns that hold objects go through the converter; plain text columns are
            // used as they are.
            final Converters __converters = Converters.INSTANCE;
            final LostModeInfo _tmpLostInfo;
            _tmpLostInfo = __converters.stringToLostModeInfo(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfWipeInfo)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfWipeInfo);
            }
            final WipeInfo _tmpWipeInfo;
            _tmpWipeInfo = __converters.stringToWipeInfo(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfComponentInfo)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfComponentInfo);
            }
            final List<ComponentInfo> _tmpComponentInfo;
            _tmpComponentInfo = __converters.stringToComponentInfoList(_tmp_2);
            final boolean _tmpIsLocating;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsLocating);
            // is_locating reads back as true for any nonzero value.
            _tmpIsLocating = _tmp_3 != 0;
            final boolean _tmpSupportSms;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSupportSms);
            _tmpSupportSms = _tmp_4 != 0;
            final String _tmpNameAndImage;
            if (_cursor.isNull(_cursorIndexOfNameAndImage)) {
              _tmpNameAndImage = null;
            } else {
              _tmpNameAndImage = _cursor.getString(_cursorIndexOfNameAndImage);
            }
            final String _tmpDeviceName;
            if (_cursor.isNull(_cursorIndexOfDeviceName)) {
              _tmpDeviceName = null;
            } else {
              _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            }
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfFindMyInfo)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfFindMyInfo);
            }
            final FindMyInfo _tmpFindMyInfo;
            _tmpFindMyInfo = __converters.stringToFindMyInfo(_tmp_5);
            final boolean _tmpIsShareLocation;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfShareLocation);
            _tmpIsShareLocation = _tmp_6 != 0;
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfOffLineFindInfo)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfOffLineFindInfo);
            }
            final OfflineFindInfo _tmpOffLineFindInfo;
            _tmpOffLineFindInfo = __converters.stringToOfflineFindInfo(_tmp_7);
            final boolean _tmpShowTrackingAlert;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfShowTrackingAlert);
            _tmpShowTrackingAlert = _tmp_8 != 0;
            final boolean _tmpFindAccountRole;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfFindAccountRole);
            _tmpFindAccountRole = _tmp_9 != 0;
            final String _tmpEidGenerationStrategy;
            if (_cursor.isNull(_cursorIndexOfEidGenerationStrategy)) {
              _tmpEidGenerationStrategy = null;
            } else {
              _tmpEidGenerationStrategy = _cursor.getString(_cursorIndexOfEidGenerationStrategy);
            }
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfAccessoryDeviceInfo)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfAccessoryDeviceInfo);
            }
            final AccessoryDeviceInfo _tmpAccessoryDeviceInfo;
            _tmpAccessoryDeviceInfo = __converters.stringToAccessoryDeviceInfo(_tmp_10);
            final Long _tmpDeleteHistoryTime;
            if (_cursor.isNull(_cursorIndexOfDeleteHistoryTime)) {
              _tmpDeleteHistoryTime = null;
            } else {
              _tmpDeleteHistoryTime = _cursor.getLong(_cursorIndexOfDeleteHistoryTime);
            }
            final String _tmpPageTab;
            if (_cursor.isNull(_cursorIndexOfShowInPage)) {
              _tmpPageTab = null;
            } else {
              _tmpPageTab = _cursor.getString(_cursorIndexOfShowInPage);
            }
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfTrustLocationInfo)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfTrustLocationInfo);
            }
            final Map<String, TrustLocationInfo> _tmpTrustLocationInfo;
            _tmpTrustLocationInfo = __converters.stringToTrustLocationMap(_tmp_11);
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfAppleDeviceInfo)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfAppleDeviceInfo);
            }
            final AppleDeviceInfo _tmpAppleDeviceInfo;
            _tmpAppleDeviceInfo = __converters.stringToAppleDeviceInfo(_tmp_12);
            final String _tmp_13;
            if (_cursor.isNull(_cursorIndexOfSeparateNotifyInfo)) {
              _tmp_13 = null;
            } else {
              _tmp_13 = _cursor.getString(_cursorIndexOfSeparateNotifyInfo);
            }
            final SeparateNotifyInfo _tmpSeparateNotifyInfo;
            _tmpSeparateNotifyInfo = __converters.stringToSeparateNotifyInfo(_tmp_13);
            // Built in the same argument order as the other read methods.
            _item = new FDeviceEntity(_tmpFid,_tmpUserId,_tmpDeviceType,_tmpDeviceCategory,_tmpStatus,_tmpLostInfo,_tmpWipeInfo,_tmpComponentInfo,_tmpIsLocating,_tmpSupportSms,_tmpNameAndImage,_tmpDeviceName,_tmpFindMyInfo,_tmpIsShareLocation,_tmpOffLineFindInfo,_tmpShowTrackingAlert,_tmpFindAccountRole,_tmpEidGenerationStrategy,_tmpAccessoryDeviceInfo,_tmpDeleteHistoryTime,_tmpPageTab,_tmpTrustLocationInfo,_tmpAppleDeviceInfo,_tmpSeparateNotifyInfo);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The query is released only after the cursor is closed, so a pooled query is never
          // handed out while its cursor is still open.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Counts all rows in the table and returns the number as an Integer through the suspend call.
   * For example, a table with three rows gives a cursor with one row whose column 0 holds 3.
   */
  @Override
  public Object count(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM devices";
    // No placeholders, so the argument count is 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // The count is read from column index 0, the only column the SELECT produces; when the
          // cursor has no row, the result is null.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            // A NULL in that column gives a null Integer; otherwise getInt unboxes into the
            // result.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Released the same way as the entity reads, even though no entity columns are decoded.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns only rows whose should_show_in_page is exactly 'Device'. For example, with rows marked
   * 'Device', 'Thing' and NULL, only the first is returned; NULL = 'Device' is not true in SQL.
   */
  @Override
  public Object getDevicesOnDevicePage(
      final Continuation<? super List<FDeviceEntity>> $completion) {
    // The filter value is written into the SQL text, so the query has no parameters; a different
    // page value needs new SQL, not a different binding.
    final String _sql = "SELECT * FROM devices WHERE should_show_in_page = 'Device'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FDeviceEntity>>() {
      @Override
      @NonNull
      public List<FDeviceEntity> call() throws Exception {
        // Runs on Room's executor with no transaction, like the other suspend reads.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
          final int _cursorIndexOfDeviceCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "device_category");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfLostInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "lost_info");
          final int _cursorIndexOfWipeInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "wipe_info");
          final int _cursorIndexOfComponentInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "component_info");
          final int _cursorIndexOfIsLocating = CursorUtil.getColumnIndexOrThrow(_cursor, "is_locating");
          final int _cursorIndexOfSupportSms = CursorUtil.getColumnIndexOrThrow(_cursor, "support_sms");
          final int _cursorIndexOfNameAndImage = CursorUtil.getColumnIndexOrThrow(_cursor, "nameAndImage");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfFindMyInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "findMyInfo");
          final int _cursorIndexOfShareLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "share_location");
          final int _cursorIndexOfOffLineFindInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "offline_findInfo");
          final int _cursorIndexOfShowTrackingAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "show_tracking_alert");
          final int _cursorIndexOfFindAccountRole = CursorUtil.getColumnIndexOrThrow(_cursor, "find_accountRole");
          final int _cursorIndexOfEidGenerationStrategy = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_generation_strategy");
          final int _cursorIndexOfAccessoryDeviceInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "accessory_deviceInfo");
          final int _cursorIndexOfDeleteHistoryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_history_time");
          final int _cursorIndexOfShowInPage = CursorUtil.getColumnIndexOrThrow(_cursor, "should_show_in_page");
          final int _cursorIndexOfTrustLocationInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "trust_location_info");
          final int _cursorIndexOfAppleDeviceInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "apple_device_info");
          final int _cursorIndexOfSeparateNotifyInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "separate_notify_info");
          // An empty list, not null, comes back when no row is marked 'Device'.
          final List<FDeviceEntity> _result = new ArrayList<FDeviceEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FDeviceEntity _item;
            final String _tmpFid;
            if (_cursor.isNull(_cursorIndexOfFid)) {
              _tmpFid = null;
            } else {
              _tmpFid = _cursor.getString(_cursorIndexOfFid);
            }
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpDeviceType;
            if (_cursor.isNull(_cursorIndexOfDeviceType)) {
              _tmpDeviceType = null;
            } else {
              _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
            }
            final String _tmpDeviceCategory;
            if (_cursor.isNull(_cursorIndexOfDeviceCategory)) {
              _tmpDeviceCategory = null;
            } else {
              _tmpDeviceCategory = _cursor.getString(_cursorIndexOfDeviceCategory);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfLostInfo)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfLostInfo);
            }
            // Decoding matches getAllDevices column for column; only the WHERE clause differs.
            final Converters __converters = Converters.INSTANCE;
            final LostModeInfo _tmpLostInfo;
            _tmpLostInfo = __converters.stringToLostModeInfo(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfWipeInfo)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfWipeInfo);
            }
            final WipeInfo _tmpWipeInfo;
            _tmpWipeInfo = __converters.stringToWipeInfo(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfComponentInfo)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfComponentInfo);
            }
            final List<ComponentInfo> _tmpComponentInfo;
            _tmpComponentInfo = __converters.stringToComponentInfoList(_tmp_2);
            final boolean _tmpIsLocating;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsLocating);
            _tmpIsLocating = _tmp_3 != 0;
            final boolean _tmpSupportSms;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSupportSms);
            _tmpSupportSms = _tmp_4 != 0;
            final String _tmpNameAndImage;
            if (_cursor.isNull(_cursorIndexOfNameAndImage)) {
              _tmpNameAndImage = null;
            } else {
              _tmpNameAndImage = _cursor.getString(_cursorIndexOfNameAndImage);
            }
            final String _tmpDeviceName;
            if (_cursor.isNull(_cursorIndexOfDeviceName)) {
              _tmpDeviceName = null;
            } else {
              _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            }
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfFindMyInfo)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfFindMyInfo);
            }
            final FindMyInfo _tmpFindMyInfo;
            _tmpFindMyInfo = __converters.stringToFindMyInfo(_tmp_5);
            final boolean _tmpIsShareLocation;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfShareLocation);
            _tmpIsShareLocation = _tmp_6 != 0;
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfOffLineFindInfo)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfOffLineFindInfo);
            }
            final OfflineFindInfo _tmpOffLineFindInfo;
            _tmpOffLineFindInfo = __converters.stringToOfflineFindInfo(_tmp_7);
            final boolean _tmpShowTrackingAlert;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfShowTrackingAlert);
            _tmpShowTrackingAlert = _tmp_8 != 0;
            final boolean _tmpFindAccountRole;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfFindAccountRole);
            _tmpFindAccountRole = _tmp_9 != 0;
            final String _tmpEidGenerationStrategy;
            if (_cursor.isNull(_cursorIndexOfEidGenerationStrategy)) {
              _tmpEidGenerationStrategy = null;
            } else {
              _tmpEidGenerationStrategy = _cursor.getString(_cursorIndexOfEidGenerationStrategy);
            }
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfAccessoryDeviceInfo)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfAccessoryDeviceInfo);
            }
            final AccessoryDeviceInfo _tmpAccessoryDeviceInfo;
            _tmpAccessoryDeviceInfo = __converters.stringToAccessoryDeviceInfo(_tmp_10);
            final Long _tmpDeleteHistoryTime;
            if (_cursor.isNull(_cursorIndexOfDeleteHistoryTime)) {
              _tmpDeleteHistoryTime = null;
            } else {
              _tmpDeleteHistoryTime = _cursor.getLong(_cursorIndexOfDeleteHistoryTime);
            }
            // For every row in this result the page value is 'Device', because the WHERE clause
            // only admits that value.
            final String _tmpPageTab;
            if (_cursor.isNull(_cursorIndexOfShowInPage)) {
              _tmpPageTab = null;
            } else {
              _tmpPageTab = _cursor.getString(_cursorIndexOfShowInPage);
            }
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfTrustLocationInfo)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfTrustLocationInfo);
            }
            final Map<String, TrustLocationInfo> _tmpTrustLocationInfo;
            _tmpTrustLocationInfo = __converters.stringToTrustLocationMap(_tmp_11);
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfAppleDeviceInfo)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfAppleDeviceInfo);
            }
            final AppleDeviceInfo _tmpAppleDeviceInfo;
            _tmpAppleDeviceInfo = __converters.stringToAppleDeviceInfo(_tmp_12);
            final String _tmp_13;
            if (_cursor.isNull(_cursorIndexOfSeparateNotifyInfo)) {
              _tmp_13 = null;
            } else {
              _tmp_13 = _cursor.getString(_cursorIndexOfSeparateNotifyInfo);
            }
            final SeparateNotifyInfo _tmpSeparateNotifyInfo;
            _tmpSeparateNotifyInfo = __converters.stringToSeparateNotifyInfo(_tmp_13);
            // The entity keeps its page value, so callers can still read which page the row is on.
            _item = new FDeviceEntity(_tmpFid,_tmpUserId,_tmpDeviceType,_tmpDeviceCategory,_tmpStatus,_tmpLostInfo,_tmpWipeInfo,_tmpComponentInfo,_tmpIsLocating,_tmpSupportSms,_tmpNameAndImage,_tmpDeviceName,_tmpFindMyInfo,_tmpIsShareLocation,_tmpOffLineFindInfo,_tmpShowTrackingAlert,_tmpFindAccountRole,_tmpEidGenerationStrategy,_tmpAccessoryDeviceInfo,_tmpDeleteHistoryTime,_tmpPageTab,_tmpTrustLocationInfo,_tmpAppleDeviceInfo,_tmpSeparateNotifyInfo);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns the rows whose should_show_in_page is exactly 'Thing'; rows marked 'Device' or left
   * NULL are excluded.
   */
  @Override
  public Object getThings(final Continuation<? super List<FDeviceEntity>> $completion) {
    // The literal is in the SQL, so nothing is bound and the pooled query is taken with 0
    // arguments.
    final String _sql = "SELECT * FROM devices WHERE should_show_in_page = 'Thing'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FDeviceEntity>>() {
      @Override
      @NonNull
      public List<FDeviceEntity> call() throws Exception {
        // Same cursor handling as getDevicesOnDevicePage, with a different filter value.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
          final int _cursorIndexOfDeviceCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "device_category");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfLostInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "lost_info");
          final int _cursorIndexOfWipeInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "wipe_info");
          final int _cursorIndexOfComponentInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "component_info");
          final int _cursorIndexOfIsLocating = CursorUtil.getColumnIndexOrThrow(_cursor, "is_locating");
          final int _cursorIndexOfSupportSms = CursorUtil.getColumnIndexOrThrow(_cursor, "support_sms");
          final int _cursorIndexOfNameAndImage = CursorUtil.getColumnIndexOrThrow(_cursor, "nameAndImage");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfFindMyInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "findMyInfo");
          final int _cursorIndexOfShareLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "share_location");
          final int _cursorIndexOfOffLineFindInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "offline_findInfo");
          final int _cursorIndexOfShowTrackingAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "show_tracking_alert");
          final int _cursorIndexOfFindAccountRole = CursorUtil.getColumnIndexOrThrow(_cursor, "find_accountRole");
          final int _cursorIndexOfEidGenerationStrategy = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_generation_strategy");
          final int _cursorIndexOfAccessoryDeviceInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "accessory_deviceInfo");
          final int _cursorIndexOfDeleteHistoryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_history_time");
          final int _cursorIndexOfShowInPage = CursorUtil.getColumnIndexOrThrow(_cursor, "should_show_in_page");
          final int _cursorIndexOfTrustLocationInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "trust_location_info");
          final int _cursorIndexOfAppleDeviceInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "apple_device_info");
          final int _cursorIndexOfSeparateNotifyInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "separate_notify_info");
          // The result is an empty list when no row is marked 'Thing'.
          final List<FDeviceEntity> _result = new ArrayList<FDeviceEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FDeviceEntity _item;
            final String _tmpFid;
            if (_cursor.isNull(_cursorIndexOfFid)) {
              _tmpFid = null;
            } else {
              _tmpFid = _cursor.getString(_cursorIndexOfFid);
            }
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpDeviceType;
            if (_cursor.isNull(_cursorIndexOfDeviceType)) {
              _tmpDeviceType = null;
            } else {
              _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
            }
            final String _tmpDeviceCategory;
            if (_cursor.isNull(_cursorIndexOfDeviceCategory)) {
              _tmpDeviceCategory = null;
            } else {
              _tmpDeviceCategory = _cursor.getString(_cursorIndexOfDeviceCategory);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfLostInfo)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfLostInfo);
            }
            // From here on, conversion and flag decoding repeat the shared per-row pattern.
            final Converters __converters = Converters.INSTANCE;
            final LostModeInfo _tmpLostInfo;
            _tmpLostInfo = __converters.stringToLostModeInfo(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfWipeInfo)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfWipeInfo);
            }
            final WipeInfo _tmpWipeInfo;
            _tmpWipeInfo = __converters.stringToWipeInfo(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfComponentInfo)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfComponentInfo);
            }
            final List<ComponentInfo> _tmpComponentInfo;
            _tmpComponentInfo = __converters.stringToComponentInfoList(_tmp_2);
            final boolean _tmpIsLocating;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsLocating);
            _tmpIsLocating = _tmp_3 != 0;
            final boolean _tmpSupportSms;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSupportSms);
            _tmpSupportSms = _tmp_4 != 0;
            final String _tmpNameAndImage;
            if (_cursor.isNull(_cursorIndexOfNameAndImage)) {
              _tmpNameAndImage = null;
            } else {
              _tmpNameAndImage = _cursor.getString(_cursorIndexOfNameAndImage);
            }
            final String _tmpDeviceName;
            if (_cursor.isNull(_cursorIndexOfDeviceName)) {
              _tmpDeviceName = null;
            } else {
              _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            }
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfFindMyInfo)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfFindMyInfo);
            }
            final FindMyInfo _tmpFindMyInfo;
            _tmpFindMyInfo = __converters.stringToFindMyInfo(_tmp_5);
            final boolean _tmpIsShareLocation;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfShareLocation);
            _tmpIsShareLocation = _tmp_6 != 0;
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfOffLineFindInfo)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfOffLineFindInfo);
            }
            final OfflineFindInfo _tmpOffLineFindInfo;
            _tmpOffLineFindInfo = __converters.stringToOfflineFindInfo(_tmp_7);
            final boolean _tmpShowTrackingAlert;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfShowTrackingAlert);
            _tmpShowTrackingAlert = _tmp_8 != 0;
            final boolean _tmpFindAccountRole;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfFindAccountRole);
            _tmpFindAccountRole = _tmp_9 != 0;
            final String _tmpEidGenerationStrategy;
            if (_cursor.isNull(_cursorIndexOfEidGenerationStrategy)) {
              _tmpEidGenerationStrategy = null;
            } else {
              _tmpEidGenerationStrategy = _cursor.getString(_cursorIndexOfEidGenerationStrategy);
            }
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfAccessoryDeviceInfo)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfAccessoryDeviceInfo);
            }
            final AccessoryDeviceInfo _tmpAccessoryDeviceInfo;
            _tmpAccessoryDeviceInfo = __converters.stringToAccessoryDeviceInfo(_tmp_10);
            final Long _tmpDeleteHistoryTime;
            if (_cursor.isNull(_cursorIndexOfDeleteHistoryTime)) {
              _tmpDeleteHistoryTime = null;
            } else {
              _tmpDeleteHistoryTime = _cursor.getLong(_cursorIndexOfDeleteHistoryTime);
            }
            // Every row returned here has page value 'Thing'.
            final String _tmpPageTab;
            if (_cursor.isNull(_cursorIndexOfShowInPage)) {
              _tmpPageTab = null;
            } else {
              _tmpPageTab = _cursor.getString(_cursorIndexOfShowInPage);
            }
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfTrustLocationInfo)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfTrustLocationInfo);
            }
            final Map<String, TrustLocationInfo> _tmpTrustLocationInfo;
            _tmpTrustLocationInfo = __converters.stringToTrustLocationMap(_tmp_11);
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfAppleDeviceInfo)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfAppleDeviceInfo);
            }
            final AppleDeviceInfo _tmpAppleDeviceInfo;
            _tmpAppleDeviceInfo = __converters.stringToAppleDeviceInfo(_tmp_12);
            final String _tmp_13;
            if (_cursor.isNull(_cursorIndexOfSeparateNotifyInfo)) {
              _tmp_13 = null;
            } else {
              _tmp_13 = _cursor.getString(_cursorIndexOfSeparateNotifyInfo);
            }
            final SeparateNotifyInfo _tmpSeparateNotifyInfo;
            _tmpSeparateNotifyInfo = __converters.stringToSeparateNotifyInfo(_tmp_13);
            // Each 'Thing' row becomes a full FDeviceEntity; there is no separate type for things.
            _item = new FDeviceEntity(_tmpFid,_tmpUserId,_tmpDeviceType,_tmpDeviceCategory,_tmpStatus,_tmpLostInfo,_tmpWipeInfo,_tmpComponentInfo,_tmpIsLocating,_tmpSupportSms,_tmpNameAndImage,_tmpDeviceName,_tmpFindMyInfo,_tmpIsShareLocation,_tmpOffLineFindInfo,_tmpShowTrackingAlert,_tmpFindAccountRole,_tmpEidGenerationStrategy,_tmpAccessoryDeviceInfo,_tmpDeleteHistoryTime,_tmpPageTab,_tmpTrustLocationInfo,_tmpAppleDeviceInfo,_tmpSeparateNotifyInfo);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing and releasing run even when decoding fails part way through the list.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Looks up one row by fid, but only among rows marked 'Thing'. A fid whose row is marked
   * 'Device' gives null here, while getDeviceByFid would return it.
   */
  @Override
  public Object getThingByFid(final String fid,
      final Continuation<? super FDeviceEntity> $completion) {
    // The page value is a literal in the SQL and only fid is bound, so the query has one
    // placeholder.
    final String _sql = "SELECT * FROM devices WHERE should_show_in_page = 'Thing' AND fid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null fid binds NULL, which matches no row, so the result is null.
    if (fid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fid);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<FDeviceEntity>() {
      @Override
      @Nullable
      public FDeviceEntity call() throws Exception {
        // Opened on Room's executor, as in getDeviceByFid.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
          final int _cursorIndexOfDeviceCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "device_category");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfLostInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "lost_info");
          final int _cursorIndexOfWipeInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "wipe_info");
          final int _cursorIndexOfComponentInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "component_info");
          final int _cursorIndexOfIsLocating = CursorUtil.getColumnIndexOrThrow(_cursor, "is_locating");
          final int _cursorIndexOfSupportSms = CursorUtil.getColumnIndexOrThrow(_cursor, "support_sms");
          final int _cursorIndexOfNameAndImage = CursorUtil.getColumnIndexOrThrow(_cursor, "nameAndImage");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfFindMyInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "findMyInfo");
          final int _cursorIndexOfShareLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "share_location");
          final int _cursorIndexOfOffLineFindInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "offline_findInfo");
          final int _cursorIndexOfShowTrackingAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "show_tracking_alert");
          final int _cursorIndexOfFindAccountRole = CursorUtil.getColumnIndexOrThrow(_cursor, "find_accountRole");
          final int _cursorIndexOfEidGenerationStrategy = CursorUtil.getColumnIndexOrThrow(_cursor, "eid_generation_strategy");
          final int _cursorIndexOfAccessoryDeviceInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "accessory_deviceInfo");
          final int _cursorIndexOfDeleteHistoryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_history_time");
          final int _cursorIndexOfShowInPage = CursorUtil.getColumnIndexOrThrow(_cursor, "should_show_in_page");
          final int _cursorIndexOfTrustLocationInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "trust_location_info");
          final int _cursorIndexOfAppleDeviceInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "apple_device_info");
          final int _cursorIndexOfSeparateNotifyInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "separate_notify_info");
          final FDeviceEntity _result;
          // Only the first matching row is used; further rows with the same fid and page value are
          // ignored.
          if (_cursor.moveToFirst()) {
            final String _tmpFid;
            if (_cursor.isNull(_cursorIndexOfFid)) {
              _tmpFid = null;
            } else {
              _tmpFid = _cursor.getString(_cursorIndexOfFid);
            }
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpDeviceType;
            if (_cursor.isNull(_cursorIndexOfDeviceType)) {
              _tmpDeviceType = null;
            } else {
              _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
            }
            final String _tmpDeviceCategory;
            if (_cursor.isNull(_cursorIndexOfDeviceCategory)) {
              _tmpDeviceCategory = null;
            } else {
              _tmpDeviceCategory = _cursor.getString(_cursorIndexOfDeviceCategory);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfLostInfo)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfLostInfo);
            }
            // Decoding follows the single-row path of getDeviceByFid step for step.
            final Converters __converters = Converters.INSTANCE;
            final LostModeInfo _tmpLostInfo;
            _tmpLostInfo = __converters.stringToLostModeInfo(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfWipeInfo)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfWipeInfo);
            }
            final WipeInfo _tmpWipeInfo;
            _tmpWipeInfo = __converters.stringToWipeInfo(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfComponentInfo)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfComponentInfo);
            }
            final List<ComponentInfo> _tmpComponentInfo;
            _tmpComponentInfo = __converters.stringToComponentInfoList(_tmp_2);
            final boolean _tmpIsLocating;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsLocating);
            _tmpIsLocating = _tmp_3 != 0;
            final boolean _tmpSupportSms;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSupportSms);
            _tmpSupportSms = _tmp_4 != 0;
            final String _tmpNameAndImage;
            if (_cursor.isNull(_cursorIndexOfNameAndImage)) {
              _tmpNameAndImage = null;
            } else {
              _tmpNameAndImage = _cursor.getString(_cursorIndexOfNameAndImage);
            }
            final String _tmpDeviceName;
            if (_cursor.isNull(_cursorIndexOfDeviceName)) {
              _tmpDeviceName = null;
            } else {
              _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            }
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfFindMyInfo)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfFindMyInfo);
            }
            final FindMyInfo _tmpFindMyInfo;
            _tmpFindMyInfo = __converters.stringToFindMyInfo(_tmp_5);
            final boolean _tmpIsShareLocation;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfShareLocation);
            _tmpIsShareLocation = _tmp_6 != 0;
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfOffLineFindInfo)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfOffLineFindInfo);
            }
            final OfflineFindInfo _tmpOffLineFindInfo;
            _tmpOffLineFindInfo = __converters.stringToOfflineFindInfo(_tmp_7);
            final boolean _tmpShowTrackingAlert;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfShowTrackingAlert);
            _tmpShowTrackingAlert = _tmp_8 != 0;
            final boolean _tmpFindAccountRole;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfFindAccountRole);
            // find_accountRole is read as a flag: nonzero means true.
            _tmpFindAccountRole = _tmp_9 != 0;
            final String _tmpEidGenerationStrategy;
            if (_cursor.isNull(_cursorIndexOfEidGenerationStrategy)) {
              _tmpEidGenerationStrategy = null;
            } else {
              _tmpEidGenerationStrategy = _cursor.getString(_cursorIndexOfEidGenerationStrategy);
            }
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfAccessoryDeviceInfo)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfAccessoryDeviceInfo);
            }
            final AccessoryDeviceInfo _tmpAccessoryDeviceInfo;
            _tmpAccessoryDeviceInfo = __converters.stringToAccessoryDeviceInfo(_tmp_10);
            final Long _tmpDeleteHistoryTime;
            if (_cursor.isNull(_cursorIndexOfDeleteHistoryTime)) {
              _tmpDeleteHistoryTime = null;
            } else {
              _tmpDeleteHistoryTime = _cursor.getLong(_cursorIndexOfDeleteHistoryTime);
            }
            final String _tmpPageTab;
            if (_cursor.isNull(_cursorIndexOfShowInPage)) {
              _tmpPageTab = null;
            } else {
              _tmpPageTab = _cursor.getString(_cursorIndexOfShowInPage);
            }
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfTrustLocationInfo)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfTrustLocationInfo);
            }
            final Map<String, TrustLocationInfo> _tmpTrustLocationInfo;
            _tmpTrustLocationInfo = __converters.stringToTrustLocationMap(_tmp_11);
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfAppleDeviceInfo)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfAppleDeviceInfo);
            }
            final AppleDeviceInfo _tmpAppleDeviceInfo;
            _tmpAppleDeviceInfo = __converters.stringToAppleDeviceInfo(_tmp_12);
            final String _tmp_13;
            if (_cursor.isNull(_cursorIndexOfSeparateNotifyInfo)) {
              _tmp_13 = null;
            } else {
              _tmp_13 = _cursor.getString(_cursorIndexOfSeparateNotifyInfo);
            }
            final SeparateNotifyInfo _tmpSeparateNotifyInfo;
            _tmpSeparateNotifyInfo = __converters.stringToSeparateNotifyInfo(_tmp_13);
            // Built with the same positional argument order as every other read.
            _result = new FDeviceEntity(_tmpFid,_tmpUserId,_tmpDeviceType,_tmpDeviceCategory,_tmpStatus,_tmpLostInfo,_tmpWipeInfo,_tmpComponentInfo,_tmpIsLocating,_tmpSupportSms,_tmpNameAndImage,_tmpDeviceName,_tmpFindMyInfo,_tmpIsShareLocation,_tmpOffLineFindInfo,_tmpShowTrackingAlert,_tmpFindAccountRole,_tmpEidGenerationStrategy,_tmpAccessoryDeviceInfo,_tmpDeleteHistoryTime,_tmpPageTab,_tmpTrustLocationInfo,_tmpAppleDeviceInfo,_tmpSeparateNotifyInfo);
          } else {
            // Null when the cursor is empty, meaning no 'Thing' row has this fid.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the query released whether or not a row was found.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
