/*
 * Stores and reads near-device records in the SQLite table near_device_entity for NearDeviceDao
 * callers, using the RoomDatabase passed to the constructor. Writes go through an insertion
 * adapter that binds all thirty entity properties into an INSERT OR REPLACE. Three reusable
 * statements handle deleting one row, deleting every row and stamping one report time on all rows.
 * Each write runs in its own transaction, which commits only when the statement finishes without
 * throwing. The two reads map each cursor row back into a NearDeviceEntity column by column.
 * getUnreported and updateReportTime work as a pair: fetch rows changed since they were last
 * reported, then stamp a new report time on the whole table.
 */
package com.xiaomi.finddevice.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.xiaomi.finddevice.protocol.NearDeviceEntity;

import androidx.annotation.NonNull;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements NearDeviceDao against a single RoomDatabase; the DAO's only state is that database
 * and the statement objects built in the constructor.
 */
public final class NearDeviceInfoDao_Impl implements NearDeviceDao {
    /**
     * Database every method runs against; it supplies the transactions and the compiled
     * statements.
     */
    public final RoomDatabase database;
    /**
     * Binds one NearDeviceEntity to the 30 placeholders of the INSERT OR REPLACE built below; both
     * insert and insertAll use it.
     */
    public final EntityInsertionAdapter<NearDeviceEntity> entityInserter;
    /**
     * Reusable DELETE bound with one unique_id per call.
     */
    public final SharedSQLiteStatement deleteByIdStatement;
    /**
     * Reusable DELETE with no placeholders that empties the table.
     */
    public final SharedSQLiteStatement deleteAllStatement;
    /**
     * Reusable UPDATE that writes one last_report_time to every row.
     */
    public final SharedSQLiteStatement updateReportTimeStatement;

    /**
     * Builds the insertion adapter and the three shared statements around db, and each one
     * supplies its SQL through createQuery.
     */
    public NearDeviceInfoDao_Impl(@NonNull final RoomDatabase db) {
        database = db;
        entityInserter = new EntityInsertionAdapter<NearDeviceEntity>(db) {
            @Override
            public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final NearDeviceEntity entity) {
                // Nullable object properties are bound as SQL NULL instead of being passed to
                // bindString. Each placeholder index equals the column's position in the column
                // list of createQuery, so adding or moving a column means renumbering both.
                if (entity.getUniqueId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getUniqueId());
                }

                if (entity.getFid() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getFid());
                }

                if (entity.getLyraDid() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getLyraDid());
                }

                if (entity.getDeviceType() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getDeviceType());
                }

                if (entity.getComponentId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getComponentId());
                }

                // Primitive properties are always bound as numbers. Booleans are stored as 1 or 0,
                // and the reads turn any nonzero integer back into true.
                statement.bindLong(6, entity.getLastUpdateTime());
                statement.bindLong(7, entity.getBatteryLevel());
                statement.bindLong(8, entity.isInbox() ? 1L : 0L);
                statement.bindLong(9, entity.isWearing() ? 1L : 0L);
                statement.bindLong(10, entity.isMmaConnected() ? 1L : 0L);

                if (entity.getUpdateTimeMap() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.getUpdateTimeMap());
                }

                statement.bindLong(12, entity.getLostNotifyStatus());
                statement.bindLong(13, entity.getOnlineNotifyStatus());
                statement.bindLong(14, entity.getLastReportTime());
                statement.bindLong(15, entity.getLastCheckLostTime());

                if (entity.getLatitude() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindDouble(16, entity.getLatitude());
                }

                if (entity.getLongitude() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindDouble(17, entity.getLongitude());
                }

                if (entity.getAccuracy() == null) {
                    statement.bindNull(18);
                } else {
                    // The Float accuracy is widened to double for binding, and widening is exact.
                    // For example, 12.5f is stored as 12.5, and getFloat in the reads returns
                    // 12.5f.
                    statement.bindDouble(18, entity.getAccuracy().floatValue());
                }

                if (entity.getCoordinateType() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, entity.getCoordinateType());
                }

                if (entity.getLocationTimestamp() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindLong(20, entity.getLocationTimestamp());
                }

                // ios_app_running keeps three states: null is stored as NULL, true as 1 and false
                // as 0. The reads map NULL back to null, so an unknown value never turns into
                // false.
                Integer iosAppRunningInt = null;
                if (entity.getIosAppRunning() != null) {
                    iosAppRunningInt = entity.getIosAppRunning() ? 1 : 0;
                }
                if (iosAppRunningInt == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindLong(21, iosAppRunningInt);
                }

                if (entity.getNearPhoneArea() == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, entity.getNearPhoneArea());
                }

                statement.bindLong(23, entity.getNearPhoneInChinaMainLand() ? 1L : 0L);
                // The near-phone coordinates and accuracy are primitive doubles, so they are
                // always bound as numbers and never as NULL.
                statement.bindDouble(24, entity.getNearPhoneLongitude());
                statement.bindDouble(25, entity.getNearPhoneLatitude());
                statement.bindDouble(26, entity.getNearPhoneAccuracy());

                if (entity.getNearPhoneCoordinateType() == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindString(27, entity.getNearPhoneCoordinateType());
                }

                if (entity.getNearPhoneAddress() == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindString(28, entity.getNearPhoneAddress());
                }

                if (entity.getNearPhoneAddressComponent() == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindString(29, entity.getNearPhoneAddressComponent());
                }

                statement.bindLong(30, entity.getNearPhoneAddressUpdateTime());
            }

            @Override
            @NonNull
            public String createQuery() {
                // INSERT OR REPLACE turns insertion into an upsert. In SQLite, a new row that
                // conflicts with an existing row on a unique or primary key constraint deletes the
                // old row and then inserts, so re-inserting a record with the same key overwrites
                // all 30 columns instead of failing.
                return "INSERT OR REPLACE INTO `near_device_entity` (`unique_id`,`fid`,`lyra_device_id`,`deviceType`,`component_id`,`last_update_time`,`battery_level`,`in_box`,`is_wearing`,`is_mma_connect`,`update_time_map`,`lost_notify_status`,`online_notify_status`,`last_report_time`,`last_check_time`,`latitude`,`longitude`,`accuracy`,`coordinate_type`,`location_timestamp`,`ios_app_running`,`near_phone_area`,`near_phone_in_china_main_land`,`near_phone_longitude`,`near_phone_latitude`,`near_phone_accuracy`,`near_phone_coordinate_type`,`near_phone_address`,`near_phone_address_component`,`near_phone_address_update_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        deleteByIdStatement = new SharedSQLiteStatement(db) {
            @Override
            @NonNull
            public String createQuery() {
                // A NULL id compares as unknown in SQL, so binding null here matches no row.
                return "DELETE FROM near_device_entity WHERE unique_id = ?";
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(db) {
            @Override
            @NonNull
            public String createQuery() {
                // Clears the whole table; used only by deleteAll.
                return "DELETE FROM near_device_entity";
            }
        };
        updateReportTimeStatement = new SharedSQLiteStatement(db) {
            @Override
            @NonNull
            public String createQuery() {
                // There is no WHERE clause, so every row gets the same last_report_time.
                return "UPDATE near_device_entity SET last_report_time = ?";
            }
        };
    }

    @Override
    public void insert(final NearDeviceEntity info) {
        // Room's guard against running this blocking call inside a suspending transaction; it
        // fails before any work is done.
        database.assertNotSuspendingTransaction();
        // beginTransaction is paired with endTransaction in the finally block.
        // setTransactionSuccessful is reached only when the insert did not throw, and without it
        // endTransaction rolls the work back.
        database.beginTransaction();
        try {
            entityInserter.insert(info);
            database.setTransactionSuccessful();
        } finally {
            // Runs on both paths: it commits if the transaction was marked successful, otherwise
            // it rolls back and the exception propagates to the caller.
            database.endTransaction();
        }
    }

    @Override
    public void insertAll(final List<NearDeviceEntity> info) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The whole list is written in one transaction: either every entity is stored, or none
            // are if any bind or insert throws, and an empty list writes nothing. Entries are
            // inserted in list order, so when two entries share a key, the later one replaces the
            // earlier one.
            entityInserter.insert(info);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        database.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement, or a new one if it is already in use.
        // The outer finally returns it with release even when the delete or the transaction
        // throws.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        try {
            database.beginTransaction();
            try {
                // Removes every row; the affected-row count returned by executeUpdateDelete is
                // ignored.
                _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public void deleteById(final String id) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();

        // A null id binds NULL, which the WHERE clause never matches, so deleteById(null) removes
        // nothing and still commits.
        if (id == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, id);
        }

        try {
            database.beginTransaction();
            try {
                // Deletes the rows whose unique_id equals id. An id that is not in the table
                // leaves the table unchanged.
                _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            deleteByIdStatement.release(_stmt);
        }
    }

    @Override
    public void updateReportTime(final long reportTime) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateReportTimeStatement.acquire();
        // Example: suppose two rows have last_update_time 1500 and 900, and updateReportTime(1000)
        // sets last_report_time to 1000 on both. getUnreported then returns only the 1500 row,
        // since 1500 > 1000 and 900 is not. Passing 0 instead makes every row match
        // last_report_time = 0.
        _stmt.bindLong(1, reportTime);
        try {
            database.beginTransaction();
            try {
                // One statement updates all rows, inside the same commit-or-rollback transaction
                // as the other writes.
                _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            updateReportTimeStatement.release(_stmt);
        }
    }

    @Override
    public List<NearDeviceEntity> getAll() {
        // No filter, so every stored row is mapped.
        final String sql = "SELECT * FROM near_device_entity";
        // Pooled query object with zero bind arguments, since the SQL has no placeholders. It goes
        // back to the pool through release in the finally block.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        database.assertNotSuspendingTransaction();

        // Runs the query without copying the cursor and without a cancellation signal; the cursor
        // stays open until the finally block.
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop, so the column order of
            // SELECT * does not matter. A missing column makes getColumnIndexOrThrow throw before
            // any row is read.
            final int uniqueIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "unique_id");
            final int fidCol = CursorUtil.getColumnIndexOrThrow(cursor, "fid");
            final int lyraDidCol = CursorUtil.getColumnIndexOrThrow(cursor, "lyra_device_id");
            final int deviceTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "deviceType");
            final int componentIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "component_id");
            final int lastUpdateTimeCol = CursorUtil.getColumnIndexOrThrow(cursor, "last_update_time");
            final int batteryLevelCol = CursorUtil.getColumnIndexOrThrow(cursor, "battery_level");
            final int inboxCol = CursorUtil.getColumnIndexOrThrow(cursor, "in_box");
            final int isWearingCol = CursorUtil.getColumnIndexOrThrow(cursor, "is_wearing");
            final int isMmaConnectedCol = CursorUtil.getColumnIndexOrThrow(cursor, "is_mma_connect");
            final int updateTimeMapCol = CursorUtil.getColumnIndexOrThrow(cursor, "update_time_map");
            final int lostNotifyCol = CursorUtil.getColumnIndexOrThrow(cursor, "lost_notify_status");
            final int onlineNotifyCol = CursorUtil.getColumnIndexOrThrow(cursor, "online_notify_status");
            final int lastReportTimeCol = CursorUtil.getColumnIndexOrThrow(cursor, "last_report_time");
            final int lastCheckLostTimeCol = CursorUtil.getColumnIndexOrThrow(cursor, "last_check_time");
            final int latitudeCol = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            final int longitudeCol = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            final int accuracyCol = CursorUtil.getColumnIndexOrThrow(cursor, "accuracy");
            final int coordinateTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "coordinate_type");
            final int locationTimestampCol = CursorUtil.getColumnIndexOrThrow(cursor, "location_timestamp");
            final int iosAppRunningCol = CursorUtil.getColumnIndexOrThrow(cursor, "ios_app_running");
            final int nearPhoneAreaCol = CursorUtil.getColumnIndexOrThrow(cursor, "near_phone_area");
            final int nearPhoneInChinaCol = CursorUtil.getColumnIndexOrThrow(cursor, "near_phone_in_china_main_land");
            final int nearPhoneLongitudeCol = CursorUtil.getColumnIndexOrThrow(cursor, "near_phone_longitude");
            final int nearPhoneLatitudeCol = CursorUtil.getColumnIndexOrThrow(cursor, "near_phone_latitude");
            final int nearPhoneAccuracyCol = CursorUtil.getColumnIndexOrThrow(cursor, "near_phone_accuracy");
            final int nearPhoneCoordTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "near_phone_coordinate_type");
            final int nearPhoneAddressCol = CursorUtil.getColumnIndexOrThrow(cursor, "near_phone_address");
            final int nearPhoneAddressCompCol = CursorUtil.getColumnIndexOrThrow(cursor, "near_phone_address_component");
            final int nearPhoneAddrUpdateTimeCol = CursorUtil.getColumnIndexOrThrow(cursor, "near_phone_address_update_time");

            // Presized to the row count; an empty table yields an empty list, never null.
            final List<NearDeviceEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Nullable columns are checked with isNull first, so a NULL becomes a null object
                // instead of a default value.
                final String uniqueId = cursor.isNull(uniqueIdCol) ? null : cursor.getString(uniqueIdCol);
                final String fid = cursor.isNull(fidCol) ? null : cursor.getString(fidCol);
                final String lyraDid = cursor.isNull(lyraDidCol) ? null : cursor.getString(lyraDidCol);
                final String deviceType = cursor.isNull(deviceTypeCol) ? null : cursor.getString(deviceTypeCol);
                final String componentId = cursor.isNull(componentIdCol) ? null : cursor.getString(componentIdCol);
                // Columns held in primitive fields are read directly, with no null check.
                final long lastUpdateTime = cursor.getLong(lastUpdateTimeCol);
                final int batteryLevel = cursor.getInt(batteryLevelCol);
                final boolean inbox = cursor.getInt(inboxCol) != 0;
                final boolean isWearing = cursor.getInt(isWearingCol) != 0;
                final boolean isMmaConnected = cursor.getInt(isMmaConnectedCol) != 0;
                final String updateTimeMap = cursor.isNull(updateTimeMapCol) ? null : cursor.getString(updateTimeMapCol);
                final int lostNotifyStatus = cursor.getInt(lostNotifyCol);
                final int onlineNotifyStatus = cursor.getInt(onlineNotifyCol);
                final long lastReportTime = cursor.getLong(lastReportTimeCol);
                final long lastCheckLostTime = cursor.getLong(lastCheckLostTimeCol);
                final Double latitude = cursor.isNull(latitudeCol) ? null : cursor.getDouble(latitudeCol);
                final Double longitude = cursor.isNull(longitudeCol) ? null : cursor.getDouble(longitudeCol);
                // accuracy was written from a Float through bindDouble and is read back with
                // getFloat.
                final Float accuracy = cursor.isNull(accuracyCol) ? null : cursor.getFloat(accuracyCol);
                final String coordinateType = cursor.isNull(coordinateTypeCol) ? null : cursor.getString(coordinateTypeCol);
                final Long locationTimestamp = cursor.isNull(locationTimestampCol) ? null : cursor.getLong(locationTimestampCol);

                // Rebuilds the three-state flag: NULL gives null, 0 gives false, and any other
                // integer, such as 1, gives true.
                final Integer iosAppRunningInt = cursor.isNull(iosAppRunningCol) ? null : cursor.getInt(iosAppRunningCol);
                final Boolean iosAppRunning;
                if (iosAppRunningInt == null) {
                    iosAppRunning = null;
                } else {
                    iosAppRunning = iosAppRunningInt != 0;
                }

                final String nearPhoneArea = cursor.isNull(nearPhoneAreaCol) ? null : cursor.getString(nearPhoneAreaCol);
                // Written as 1 or 0 by the insert adapter; any nonzero value reads as true.
                final boolean nearPhoneInChina = cursor.getInt(nearPhoneInChinaCol) != 0;
                final double nearPhoneLongitude = cursor.getDouble(nearPhoneLongitudeCol);
                final double nearPhoneLatitude = cursor.getDouble(nearPhoneLatitudeCol);
                final double nearPhoneAccuracy = cursor.getDouble(nearPhoneAccuracyCol);
                final String nearPhoneCoordinateType = cursor.isNull(nearPhoneCoordTypeCol) ? null : cursor.getString(nearPhoneCoordTypeCol);
                final String nearPhoneAddress = cursor.isNull(nearPhoneAddressCol) ? null : cursor.getString(nearPhoneAddressCol);
                final String nearPhoneAddressComponent = cursor.isNull(nearPhoneAddressCompCol) ? null : cursor.getString(nearPhoneAddressCompCol);
                final long nearPhoneAddrUpdateTime = cursor.getLong(nearPhoneAddrUpdateTimeCol);

                // Arguments are positional, so their order must follow the NearDeviceEntity
                // constructor's parameters. Here that order is the same as the column order of the
                // insert.
                result.add(new NearDeviceEntity(
                        uniqueId, fid, lyraDid, deviceType, componentId,
                        lastUpdateTime, batteryLevel, inbox, isWearing, isMmaConnected,
                        updateTimeMap, lostNotifyStatus, onlineNotifyStatus, lastReportTime, lastCheckLostTime,
                        latitude, longitude, accuracy, coordinateType, locationTimestamp,
                        iosAppRunning, nearPhoneArea, nearPhoneInChina, nearPhoneLongitude, nearPhoneLatitude, nearPhoneAccuracy,
                        nearPhoneCoordinateType, nearPhoneAddress, nearPhoneAddressComponent, nearPhoneAddrUpdateTime
                ));
            }
            return result;
        } finally {
            // The cursor is closed and the pooled query released even if mapping a row throws, so
            // neither is left open. The cursor is closed before the query goes back to the pool.
            cursor.close();
            statement.release();
        }
    }

    @Override
    public List<NearDeviceEntity> getUnreported() {
        // Selects rows changed since their last report (last_update_time greater than
        // last_report_time) or never reported (last_report_time 0). Example: update 2000 with
        // report 1800 is returned, update 1800 with report 1800 is not, and update 500 with report
        // 0 is returned.
        final String sql = "SELECT * FROM near_device_entity WHERE last_update_time > last_report_time OR last_report_time = 0";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        database.assertNotSuspendingTransaction();

        // From here on, rows are mapped exactly as in getAll and only the WHERE clause differs, so
        // a column change must be made in both methods.
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            final int uniqueIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "unique_id");
            final int fidCol = CursorUtil.getColumnIndexOrThrow(cursor, "fid");
            final int lyraDidCol = CursorUtil.getColumnIndexOrThrow(cursor, "lyra_device_id");
            final int deviceTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "deviceType");
            final int componentIdCol = CursorUtil.getColumnIndexOrThrow(cursor, "component_id");
            final int lastUpdateTimeCol = CursorUtil.getColumnIndexOrThrow(cursor, "last_update_time");
            final int batteryLevelCol = CursorUtil.getColumnIndexOrThrow(cursor, "battery_level");
            final int inboxCol = CursorUtil.getColumnIndexOrThrow(cursor, "in_box");
            final int isWearingCol = CursorUtil.getColumnIndexOrThrow(cursor, "is_wearing");
            final int isMmaConnectedCol = CursorUtil.getColumnIndexOrThrow(cursor, "is_mma_connect");
            final int updateTimeMapCol = CursorUtil.getColumnIndexOrThrow(cursor, "update_time_map");
            final int lostNotifyCol = CursorUtil.getColumnIndexOrThrow(cursor, "lost_notify_status");
            final int onlineNotifyCol = CursorUtil.getColumnIndexOrThrow(cursor, "online_notify_status");
            final int lastReportTimeCol = CursorUtil.getColumnIndexOrThrow(cursor, "last_report_time");
            final int lastCheckLostTimeCol = CursorUtil.getColumnIndexOrThrow(cursor, "last_check_time");
            final int latitudeCol = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            final int longitudeCol = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            final int accuracyCol = CursorUtil.getColumnIndexOrThrow(cursor, "accuracy");
            final int coordinateTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "coordinate_type");
            final int locationTimestampCol = CursorUtil.getColumnIndexOrThrow(cursor, "location_timestamp");
            final int iosAppRunningCol = CursorUtil.getColumnIndexOrThrow(cursor, "ios_app_running");
            final int nearPhoneAreaCol = CursorUtil.getColumnIndexOrThrow(cursor, "near_phone_area");
            final int nearPhoneInChinaCol = CursorUtil.getColumnIndexOrThrow(cursor, "near_phone_in_china_main_land");
            final int nearPhoneLongitudeCol = CursorUtil.getColumnIndexOrThrow(cursor, "near_phone_longitude");
            final int nearPhoneLatitudeCol = CursorUtil.getColumnIndexOrThrow(cursor, "near_phone_latitude");
            final int nearPhoneAccuracyCol = CursorUtil.getColumnIndexOrThrow(cursor, "near_phone_accuracy");
            final int nearPhoneCoordTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "near_phone_coordinate_type");
            final int nearPhoneAddressCol = CursorUtil.getColumnIndexOrThrow(cursor, "near_phone_address");
            final int nearPhoneAddressCompCol = CursorUtil.getColumnIndexOrThrow(cursor, "near_phone_address_component");
            final int nearPhoneAddrUpdateTimeCol = CursorUtil.getColumnIndexOrThrow(cursor, "near_phone_address_update_time");

            // Empty list, not null, when no row is pending.
            final List<NearDeviceEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final String uniqueId = cursor.isNull(uniqueIdCol) ? null : cursor.getString(uniqueIdCol);
                final String fid = cursor.isNull(fidCol) ? null : cursor.getString(fidCol);
                final String lyraDid = cursor.isNull(lyraDidCol) ? null : cursor.getString(lyraDidCol);
                final String deviceType = cursor.isNull(deviceTypeCol) ? null : cursor.getString(deviceTypeCol);
                final String componentId = cursor.isNull(componentIdCol) ? null : cursor.getString(componentIdCol);
                final long lastUpdateTime = cursor.getLong(lastUpdateTimeCol);
                final int batteryLevel = cursor.getInt(batteryLevelCol);
                final boolean inbox = cursor.getInt(inboxCol) != 0;
                final boolean isWearing = cursor.getInt(isWearingCol) != 0;
                final boolean isMmaConnected = cursor.getInt(isMmaConnectedCol) != 0;
                final String updateTimeMap = cursor.isNull(updateTimeMapCol) ? null : cursor.getString(updateTimeMapCol);
                final int lostNotifyStatus = cursor.getInt(lostNotifyCol);
                final int onlineNotifyStatus = cursor.getInt(onlineNotifyCol);
                final long lastReportTime = cursor.getLong(lastReportTimeCol);
                final long lastCheckLostTime = cursor.getLong(lastCheckLostTimeCol);
                final Double latitude = cursor.isNull(latitudeCol) ? null : cursor.getDouble(latitudeCol);
                final Double longitude = cursor.isNull(longitudeCol) ? null : cursor.getDouble(longitudeCol);
                final Float accuracy = cursor.isNull(accuracyCol) ? null : cursor.getFloat(accuracyCol);
                final String coordinateType = cursor.isNull(coordinateTypeCol) ? null : cursor.getString(coordinateTypeCol);
                final Long locationTimestamp = cursor.isNull(locationTimestampCol) ? null : cursor.getLong(locationTimestampCol);

                // Same three-state mapping as in getAll: NULL gives null, nonzero gives true, 0
                // gives false.
                final Integer iosAppRunningInt = cursor.isNull(iosAppRunningCol) ? null : cursor.getInt(iosAppRunningCol);
                final Boolean iosAppRunning;
                if (iosAppRunningInt == null) {
                    iosAppRunning = null;
                } else {
                    iosAppRunning = iosAppRunningInt != 0;
                }

                final String nearPhoneArea = cursor.isNull(nearPhoneAreaCol) ? null : cursor.getString(nearPhoneAreaCol);
                final boolean nearPhoneInChina = cursor.getInt(nearPhoneInChinaCol) != 0;
                final double nearPhoneLongitude = cursor.getDouble(nearPhoneLongitudeCol);
                final double nearPhoneLatitude = cursor.getDouble(nearPhoneLatitudeCol);
                final double nearPhoneAccuracy = cursor.getDouble(nearPhoneAccuracyCol);
                final String nearPhoneCoordinateType = cursor.isNull(nearPhoneCoordTypeCol) ? null : cursor.getString(nearPhoneCoordTypeCol);
                final String nearPhoneAddress = cursor.isNull(nearPhoneAddressCol) ? null : cursor.getString(nearPhoneAddressCol);
                final String nearPhoneAddressComponent = cursor.isNull(nearPhoneAddressCompCol) ? null : cursor.getString(nearPhoneAddressCompCol);
                final long nearPhoneAddrUpdateTime = cursor.getLong(nearPhoneAddrUpdateTimeCol);

                // Same positional argument order as in getAll.
                result.add(new NearDeviceEntity(
                        uniqueId, fid, lyraDid, deviceType, componentId,
                        lastUpdateTime, batteryLevel, inbox, isWearing, isMmaConnected,
                        updateTimeMap, lostNotifyStatus, onlineNotifyStatus, lastReportTime, lastCheckLostTime,
                        latitude, longitude, accuracy, coordinateType, locationTimestamp,
                        iosAppRunning, nearPhoneArea, nearPhoneInChina, nearPhoneLongitude, nearPhoneLatitude, nearPhoneAccuracy,
                        nearPhoneCoordinateType, nearPhoneAddress, nearPhoneAddressComponent, nearPhoneAddrUpdateTime
                ));
            }
            return result;
        } finally {
            // Same cleanup order as in getAll, run on both the normal and the exception path.
            cursor.close();
            statement.release();
        }
    }

    /**
     * Returns an empty list because no type converter classes are needed: every column is bound
     * and read as a plain SQLite text, integer or real value.
     */
    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
