/*
 * Stores, reads and removes device records in the `lyr_devices` table of a Room database, mapping
 * each LyrDeviceEntity to a row of 20 columns and back. The constructor builds four reusable
 * statements: an insert adapter, an update adapter keyed on `lyr_device_id`, and two shared DELETE
 * statements. Every write method runs its statement in a database transaction that commits only
 * when no exception escapes. The read methods take a pooled query, run it with DBUtil.query, copy
 * each column into an entity by its index looked up by name, and close the cursor and release the
 * query in finally. Nullable Boolean fields are stored as 1 or 0, with SQL NULL kept for a null
 * value.
 */
package com.xiaomi.finddevice.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.xiaomi.finddevice.protocol.LyrDeviceEntity;

import androidx.annotation.NonNull;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements LyrDeviceDao against the single RoomDatabase handed to the constructor. All
 * statements and transactions in this class run on that one database.
 */
public final class LyrDeviceDao_Impl implements LyrDeviceDao {
    /**
     * The database that every adapter, shared statement, query and transaction in this class uses.
     */
    public final RoomDatabase __db;
    /**
     * Writes whole entities with INSERT OR REPLACE, so a row that breaks a uniqueness constraint
     * is deleted and the new row is written in its place.
     */
    public final EntityInsertionAdapter<LyrDeviceEntity> __insertionAdapterOfLyrDeviceEntity;
    /**
     * Writes whole entities with UPDATE OR REPLACE, matching the existing row by `lyr_device_id`.
     */
    public final EntityDeletionOrUpdateAdapter<LyrDeviceEntity> __updateAdapterOfLyrDeviceEntity;
    /**
     * Shared one-parameter DELETE. It is acquired and released on each call to deleteById, so it
     * must be released even when execution fails.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteById;
    /**
     * Shared DELETE with no parameters, used by deleteAll with the same acquire and release steps.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        // The list is empty because every column maps to a String, a boxed or primitive number, or
        // a Boolean stored as an integer, so no type converter classes are needed.
        return Collections.emptyList();
    }

    /**
     * Only builds the adapter and statement objects here. Each one supplies its SQL text through
     * createQuery and is bound to `__db`.
     */
    public LyrDeviceDao_Impl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLyrDeviceEntity = new EntityInsertionAdapter<LyrDeviceEntity>(__db) {
            @Override
            public void bind(@NonNull SupportSQLiteStatement statement, LyrDeviceEntity entity) {
                if (entity.getLyraDid() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getLyraDid());
                }
                if (entity.getLyraUniDid() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getLyraUniDid());
                }
                if (entity.getFid() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getFid());
                }
                if (entity.getComponentId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getComponentId());
                }
                if (entity.getMacAddress() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getMacAddress());
                }
                if (entity.getModelName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getModelName());
                }
                // Battery level is a primitive, so it is always bound as an integer.
                statement.bindLong(7, entity.getBatteryLevel());
                if (entity.getDeviceLryType() == null) {
                    statement.bindNull(8);
                } else {
                    // The boxed Integer type is unboxed only after the null check, which avoids a
                    // NullPointerException when the type is unset.
                    statement.bindLong(8, entity.getDeviceLryType().intValue());
                }
                // `num` starts as null and is set only when the charging flag is present. This is
                // how a null charging value reaches bindNull at position 11.
                Integer num = null;
                // Maps the Boolean to 1 or 0, for example TRUE becomes 1 and FALSE becomes 0,
                // while a null Boolean stays null and is bound as NULL.
                Integer _tmp = entity.getIsConnect() == null ? null : Integer.valueOf(entity.getIsConnect().booleanValue() ? 1 : 0);
                if (_tmp == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, _tmp.intValue());
                }
                Integer _tmp2 = entity.getIsWearing() == null ? null : Integer.valueOf(entity.getIsWearing().booleanValue() ? 1 : 0);
                if (_tmp2 == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, _tmp2.intValue());
                }
                // Charging uses the same 1/0/NULL mapping as the two flags above, written as an if
                // statement instead of a conditional expression.
                if (entity.getCharging() != null) {
                    num = Integer.valueOf(entity.getCharging().booleanValue() ? 1 : 0);
                }
                if (num == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, num.intValue());
                }
                if (entity.getLryDeviceName() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getLryDeviceName());
                }
                // Latitude and longitude are bound as REAL values. These primitives carry no null
                // state, so an unset location is whatever default the entity holds.
                statement.bindDouble(13, entity.getLatitude());
                statement.bindDouble(14, entity.getLongitude());
                if (entity.getCoordinateType() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.getCoordinateType());
                }
                // Accuracy, the two timestamps, the lost-notify status and the last check time are
                // all bound as long integers.
                statement.bindLong(16, entity.getAccuracy());
                statement.bindLong(17, entity.getLocationTimestamp());
                statement.bindLong(18, entity.getUpdateTimestamps());
                statement.bindLong(19, entity.getLostNotifyStatus());
                statement.bindLong(20, entity.getLastCheckLostTime());
            }

            @Override // androidx.room.SharedSQLiteStatement
            @NonNull
            public String createQuery() {
                // Lists 20 columns and 20 placeholders. The column order here defines the meaning
                // of each bind position above.
                return "INSERT OR REPLACE INTO `lyr_devices` (`lyr_device_id`,`lyr_device_uni_id`,`fid`,`component_id`,`mac_address`,`model_name`,`battery_level`,`device_lry_type`,`is_connect`,`is_wearing`,`is_charging`,`lry_device_name`,`latitude`,`longitude`,`coordinateType`,`accuracy`,`location_timestamp`,`update_timestamps`,`lostNotifyStatus`,`lastCheckLostTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.__updateAdapterOfLyrDeviceEntity = new EntityDeletionOrUpdateAdapter<LyrDeviceEntity>(__db) {
            // Binds the same 20 values as the insert adapter at positions 1 to 20, then binds the
            // key for the WHERE clause at position 21.
            @Override
            public void bind(@NonNull SupportSQLiteStatement statement, LyrDeviceEntity entity) {
                if (entity.getLyraDid() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getLyraDid());
                }
                if (entity.getLyraUniDid() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getLyraUniDid());
                }
                if (entity.getFid() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getFid());
                }
                if (entity.getComponentId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getComponentId());
                }
                if (entity.getMacAddress() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getMacAddress());
                }
                if (entity.getModelName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getModelName());
                }
                statement.bindLong(7, entity.getBatteryLevel());
                if (entity.getDeviceLryType() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, entity.getDeviceLryType().intValue());
                }
                Integer num = null;
                Integer _tmp = entity.getIsConnect() == null ? null : Integer.valueOf(entity.getIsConnect().booleanValue() ? 1 : 0);
                if (_tmp == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, _tmp.intValue());
                }
                Integer _tmp2 = entity.getIsWearing() == null ? null : Integer.valueOf(entity.getIsWearing().booleanValue() ? 1 : 0);
                if (_tmp2 == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, _tmp2.intValue());
                }
                if (entity.getCharging() != null) {
                    num = Integer.valueOf(entity.getCharging().booleanValue() ? 1 : 0);
                }
                if (num == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, num.intValue());
                }
                if (entity.getLryDeviceName() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getLryDeviceName());
                }
                statement.bindDouble(13, entity.getLatitude());
                statement.bindDouble(14, entity.getLongitude());
                if (entity.getCoordinateType() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.getCoordinateType());
                }
                statement.bindLong(16, entity.getAccuracy());
                statement.bindLong(17, entity.getLocationTimestamp());
                statement.bindLong(18, entity.getUpdateTimestamps());
                statement.bindLong(19, entity.getLostNotifyStatus());
                statement.bindLong(20, entity.getLastCheckLostTime());
                // Position 21 comes from the same getter as position 1. The row that matches the
                // entity's current id is overwritten, and its id is set to that same value. A null
                // id binds NULL, and `= NULL` matches no row in SQL, so nothing is updated.
                if (entity.getLyraDid() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, entity.getLyraDid());
                }
            }

            @Override // androidx.room.SharedSQLiteStatement
            @NonNull
            public String createQuery() {
                // With OR REPLACE, if the new values collide with another row on a uniqueness
                // constraint, that other row is deleted so that this update can succeed.
                return "UPDATE OR REPLACE `lyr_devices` SET `lyr_device_id` = ?,`lyr_device_uni_id` = ?,`fid` = ?,`component_id` = ?,`mac_address` = ?,`model_name` = ?,`battery_level` = ?,`device_lry_type` = ?,`is_connect` = ?,`is_wearing` = ?,`is_charging` = ?,`lry_device_name` = ?,`latitude` = ?,`longitude` = ?,`coordinateType` = ?,`accuracy` = ?,`location_timestamp` = ?,`update_timestamps` = ?,`lostNotifyStatus` = ?,`lastCheckLostTime` = ? WHERE `lyr_device_id` = ?";
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override // androidx.room.SharedSQLiteStatement
            @NonNull
            public String createQuery() {
                // Its single parameter is bound in deleteById before each execution.
                return "DELETE FROM lyr_devices WHERE lyr_device_id = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override // androidx.room.SharedSQLiteStatement
            @NonNull
            public String createQuery() {
                // Has no WHERE clause, so every row in the table is removed.
                return "DELETE FROM lyr_devices";
            }
        };
    }

    @Override // com.xiaomi.finddevice.db.LyrDeviceDao
    public void insert(LyrDeviceEntity device) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfLyrDeviceEntity.insert(device);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.xiaomi.finddevice.db.LyrDeviceDao
    public void insertAll(List<LyrDeviceEntity> devicesList) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfLyrDeviceEntity.insert(devicesList);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.xiaomi.finddevice.db.LyrDeviceDao
    public void deleteById(final String lyraDid) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__preparedStmtOfDeleteById.acquire();
        if (lyraDid == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, lyraDid);
        }
        // The outer try/finally returns the shared statement on every path, including when
        // beginTransaction or the delete throws.
        try {
            this.__db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
                // endTransaction is called on both paths rather than in a finally block. After
                // setTransactionSuccessful the transaction commits; in the catch block it rolls
                // back and the same throwable is rethrown.
                this.__db.endTransaction();
            } catch (Throwable t) {
                this.__db.endTransaction();
                throw t;
            }
        } finally {
            this.__preparedStmtOfDeleteById.release(statement);
        }
    }

    @Override // com.xiaomi.finddevice.db.LyrDeviceDao
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__preparedStmtOfDeleteAll.acquire();
        try {
            this.__db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
                this.__db.endTransaction();
            } catch (Throwable t) {
                this.__db.endTransaction();
                throw t;
            }
        } finally {
            this.__preparedStmtOfDeleteAll.release(statement);
        }
    }

    @Override // com.xiaomi.finddevice.db.LyrDeviceDao
    public int count() {
        // Takes a pooled query object with zero bind arguments. It must be released after use,
        // which the finally block does.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM lyr_devices", 0);
        this.__db.assertNotSuspendingTransaction();
        // The false argument keeps the cursor uncopied and the null argument passes no
        // cancellation signal. The query is read directly from the live cursor.
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            if (_cursor.moveToFirst()) {
                int _result = _cursor.getInt(0);
                return _result;
            }
            return 0;
        } finally {
            // The cursor is closed before the query is released back to the pool, on both the
            // result path and the exception path.
            _cursor.close();
            _statement.release();
        }
    }

    @Override // com.xiaomi.finddevice.db.LyrDeviceDao
    public void update(LyrDeviceEntity device) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfLyrDeviceEntity.handle(device);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.xiaomi.finddevice.db.LyrDeviceDao
    public LyrDeviceEntity getById(String lyraDid) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM lyr_devices WHERE lyr_device_id = ?", 1);
        if (lyraDid == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, lyraDid);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column indices are resolved by name once before reading. getColumnIndexOrThrow
            // throws if the table lacks a column, so a renamed column fails here rather than
            // returning wrong data.
            int _cursorIndexOfLyraDid = CursorUtil.getColumnIndexOrThrow(_cursor, "lyr_device_id");
            int _cursorIndexOfLyraUniDid = CursorUtil.getColumnIndexOrThrow(_cursor, "lyr_device_uni_id");
            int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
            int _cursorIndexOfComponentId = CursorUtil.getColumnIndexOrThrow(_cursor, "component_id");
            int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
            int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "model_name");
            int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_level");
            int _cursorIndexOfDeviceLryType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_lry_type");
            int _cursorIndexOfIsConnect = CursorUtil.getColumnIndexOrThrow(_cursor, "is_connect");
            int _cursorIndexOfIsWearing = CursorUtil.getColumnIndexOrThrow(_cursor, "is_wearing");
            int _cursorIndexOfCharging = CursorUtil.getColumnIndexOrThrow(_cursor, "is_charging");
            int _cursorIndexOfLryDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "lry_device_name");
            int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            int _cursorIndexOfCoordinateType = CursorUtil.getColumnIndexOrThrow(_cursor, "coordinateType");
            int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
            int _cursorIndexOfLocationTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "location_timestamp");
            int _cursorIndexOfUpdateTimestamps = CursorUtil.getColumnIndexOrThrow(_cursor, "update_timestamps");
            int _cursorIndexOfLostNotifyStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lostNotifyStatus");
            int _cursorIndexOfLastCheckLostTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCheckLostTime");
            LyrDeviceEntity _result = null;
            // Only the first row is read. Any further rows the cursor holds are ignored.
            if (_cursor.moveToFirst()) {
                String _tmpLyraDid = _cursor.isNull(_cursorIndexOfLyraDid) ? null : _cursor.getString(_cursorIndexOfLyraDid);
                // The id is passed to the constructor, and every other field is filled in through
                // setters.
                _result = new LyrDeviceEntity(_tmpLyraDid);
                _result.setLyraUniDid(_cursor.isNull(_cursorIndexOfLyraUniDid) ? null : _cursor.getString(_cursorIndexOfLyraUniDid));
                _result.setFid(_cursor.isNull(_cursorIndexOfFid) ? null : _cursor.getString(_cursorIndexOfFid));
                _result.setComponentId(_cursor.isNull(_cursorIndexOfComponentId) ? null : _cursor.getString(_cursorIndexOfComponentId));
                _result.setMacAddress(_cursor.isNull(_cursorIndexOfMacAddress) ? null : _cursor.getString(_cursorIndexOfMacAddress));
                _result.setModelName(_cursor.isNull(_cursorIndexOfModelName) ? null : _cursor.getString(_cursorIndexOfModelName));
                // Primitive fields read with getInt, getDouble or getLong get 0 when the stored
                // value is NULL, so they never come back as null.
                _result.setBatteryLevel(_cursor.getInt(_cursorIndexOfBatteryLevel));
                _result.setDeviceLryType(_cursor.isNull(_cursorIndexOfDeviceLryType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDeviceLryType)));
                Integer _tmpIsConnect = _cursor.isNull(_cursorIndexOfIsConnect) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsConnect));
                // Any stored value other than 0 reads as true, for example 1 or 2 both give TRUE.
                // A NULL stays a null Boolean, mirroring how the adapters write these flags.
                _result.setIsConnect(_tmpIsConnect == null ? null : Boolean.valueOf(_tmpIsConnect.intValue() != 0));
                Integer _tmpIsWearing = _cursor.isNull(_cursorIndexOfIsWearing) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsWearing));
                _result.setIsWearing(_tmpIsWearing == null ? null : Boolean.valueOf(_tmpIsWearing.intValue() != 0));
                Integer _tmpCharging = _cursor.isNull(_cursorIndexOfCharging) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfCharging));
                _result.setCharging(_tmpCharging == null ? null : Boolean.valueOf(_tmpCharging.intValue() != 0));
                _result.setLryDeviceName(_cursor.isNull(_cursorIndexOfLryDeviceName) ? null : _cursor.getString(_cursorIndexOfLryDeviceName));
                _result.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
                _result.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
                _result.setCoordinateType(_cursor.isNull(_cursorIndexOfCoordinateType) ? null : _cursor.getString(_cursorIndexOfCoordinateType));
                // Accuracy is read as a long, matching the bindLong used when writing.
                _result.setAccuracy(_cursor.getLong(_cursorIndexOfAccuracy));
                _result.setLocationTimestamp(_cursor.getLong(_cursorIndexOfLocationTimestamp));
                _result.setUpdateTimestamps(_cursor.getLong(_cursorIndexOfUpdateTimestamps));
                _result.setLostNotifyStatus(_cursor.getInt(_cursorIndexOfLostNotifyStatus));
                _result.setLastCheckLostTime(_cursor.getLong(_cursorIndexOfLastCheckLostTime));
            }
            // Still null here when moveToFirst found no row.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override // com.xiaomi.finddevice.db.LyrDeviceDao
    public List<LyrDeviceEntity> getAllDevices() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM lyr_devices", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfLyraDid = CursorUtil.getColumnIndexOrThrow(_cursor, "lyr_device_id");
            int _cursorIndexOfLyraUniDid = CursorUtil.getColumnIndexOrThrow(_cursor, "lyr_device_uni_id");
            int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
            int _cursorIndexOfComponentId = CursorUtil.getColumnIndexOrThrow(_cursor, "component_id");
            int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
            int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "model_name");
            int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_level");
            int _cursorIndexOfDeviceLryType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_lry_type");
            int _cursorIndexOfIsConnect = CursorUtil.getColumnIndexOrThrow(_cursor, "is_connect");
            int _cursorIndexOfIsWearing = CursorUtil.getColumnIndexOrThrow(_cursor, "is_wearing");
            int _cursorIndexOfCharging = CursorUtil.getColumnIndexOrThrow(_cursor, "is_charging");
            int _cursorIndexOfLryDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "lry_device_name");
            int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            int _cursorIndexOfCoordinateType = CursorUtil.getColumnIndexOrThrow(_cursor, "coordinateType");
            int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
            int _cursorIndexOfLocationTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "location_timestamp");
            int _cursorIndexOfUpdateTimestamps = CursorUtil.getColumnIndexOrThrow(_cursor, "update_timestamps");
            int _cursorIndexOfLostNotifyStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lostNotifyStatus");
            int _cursorIndexOfLastCheckLostTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCheckLostTime");
            // The list is sized to the cursor's row count up front, so adding each item does not
            // grow the list.
            List<LyrDeviceEntity> _result = new ArrayList<>(_cursor.getCount());
            // The cursor starts before the first row, so the first moveToNext lands on row one and
            // the loop stops after the last row.
            while (_cursor.moveToNext()) {
                String _tmpLyraDid = _cursor.isNull(_cursorIndexOfLyraDid) ? null : _cursor.getString(_cursorIndexOfLyraDid);
                // Each row builds a new entity the same way getById does: id through the
                // constructor, everything else through setters.
                LyrDeviceEntity _item = new LyrDeviceEntity(_tmpLyraDid);
                _item.setLyraUniDid(_cursor.isNull(_cursorIndexOfLyraUniDid) ? null : _cursor.getString(_cursorIndexOfLyraUniDid));
                _item.setFid(_cursor.isNull(_cursorIndexOfFid) ? null : _cursor.getString(_cursorIndexOfFid));
                _item.setComponentId(_cursor.isNull(_cursorIndexOfComponentId) ? null : _cursor.getString(_cursorIndexOfComponentId));
                _item.setMacAddress(_cursor.isNull(_cursorIndexOfMacAddress) ? null : _cursor.getString(_cursorIndexOfMacAddress));
                _item.setModelName(_cursor.isNull(_cursorIndexOfModelName) ? null : _cursor.getString(_cursorIndexOfModelName));
                _item.setBatteryLevel(_cursor.getInt(_cursorIndexOfBatteryLevel));
                _item.setDeviceLryType(_cursor.isNull(_cursorIndexOfDeviceLryType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDeviceLryType)));
                Integer _tmpIsConnect = _cursor.isNull(_cursorIndexOfIsConnect) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsConnect));
                _item.setIsConnect(_tmpIsConnect == null ? null : Boolean.valueOf(_tmpIsConnect.intValue() != 0));
                Integer _tmpIsWearing = _cursor.isNull(_cursorIndexOfIsWearing) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsWearing));
                _item.setIsWearing(_tmpIsWearing == null ? null : Boolean.valueOf(_tmpIsWearing.intValue() != 0));
                Integer _tmpCharging = _cursor.isNull(_cursorIndexOfCharging) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfCharging));
                _item.setCharging(_tmpCharging == null ? null : Boolean.valueOf(_tmpCharging.intValue() != 0));
                _item.setLryDeviceName(_cursor.isNull(_cursorIndexOfLryDeviceName) ? null : _cursor.getString(_cursorIndexOfLryDeviceName));
                _item.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
                _item.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
                _item.setCoordinateType(_cursor.isNull(_cursorIndexOfCoordinateType) ? null : _cursor.getString(_cursorIndexOfCoordinateType));
                _item.setAccuracy(_cursor.getLong(_cursorIndexOfAccuracy));
                _item.setLocationTimestamp(_cursor.getLong(_cursorIndexOfLocationTimestamp));
                _item.setUpdateTimestamps(_cursor.getLong(_cursorIndexOfUpdateTimestamps));
                _item.setLostNotifyStatus(_cursor.getInt(_cursorIndexOfLostNotifyStatus));
                _item.setLastCheckLostTime(_cursor.getLong(_cursorIndexOfLastCheckLostTime));
                // Items are appended in cursor order.
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even when reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
