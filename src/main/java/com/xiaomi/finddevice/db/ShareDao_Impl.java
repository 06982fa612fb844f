/*
 * Stores, reads and removes ShareInfo rows in the share_info table of a Room database,
 * implementing ShareInfoDao. Writes go through three entity adapters (insert-or-replace, delete by
 * user_id, full-row update keyed by user_id) and three reusable statements (delete by user_id,
 * delete all, set share_location_to_other), all built once in the constructor on the shared
 * RoomDatabase. Each write method opens a transaction around its single statement and commits only
 * if that statement returns normally. Reads acquire a pooled RoomSQLiteQuery, bind any arguments,
 * run it and map the twelve columns of each cursor row into a new ShareInfo, null-checking every
 * value both on write and on read.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.xiaomi.finddevice.protocol.ShareInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds one database handle and six prepared helpers, all final and created in the constructor, so
 * one instance serves every call against that database.
 */
public final class ShareDao_Impl implements ShareInfoDao {
    /**
     * Database every helper is bound to; also used directly for transaction control and for
     * running the SELECT queries.
     */
    public final RoomDatabase database;
    /**
     * Writes a whole row with INSERT OR REPLACE; shared by insert and insertAll.
     */
    public final EntityInsertionAdapter<ShareInfo> insertionAdapter;
    /**
     * Matches rows only by the entity's user_id; the other fields of the passed entity play no
     * part in the delete.
     */
    public final EntityDeletionOrUpdateAdapter<ShareInfo> deletionAdapter;
    /**
     * Rewrites all twelve columns of the row whose user_id equals the entity's user_id.
     */
    public final EntityDeletionOrUpdateAdapter<ShareInfo> updateAdapter;
    /**
     * Three parameterised or fixed statements that are acquired, bound, executed and released per
     * call by deleteByUserId, deleteAll and updateShareLocationToOther.
     */
    public final SharedSQLiteStatement deleteByUserIdStatement;
    public final SharedSQLiteStatement deleteAllStatement;
    public final SharedSQLiteStatement updateShareLocationToOtherStatement;

    /**
     * Maps one ShareInfo onto the twelve placeholders of the INSERT statement.
     */
    public class ShareInfoInsertionAdapter extends EntityInsertionAdapter<ShareInfo> {
        public ShareInfoInsertionAdapter(@NonNull final RoomDatabase db) {
            super(db);
        }

        @Override
        public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final ShareInfo entity) {
            // Each getter is checked first so that a null field is written as SQL NULL instead of
            // being handed to bindString.
            if (entity.getUserId() == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, entity.getUserId());
            }
            if (entity.getNickname() == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, entity.getNickname());
            }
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
            // infoTime is a boxed Long and latitude and longitude are boxed Doubles; the null
            // check has to come before the unboxing into bindLong or bindDouble, or a null value
            // would throw NullPointerException.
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
            if (entity.getLocationList() == null) {
                statement.bindNull(12);
            } else {
                statement.bindString(12, entity.getLocationList());
            }
        }

        @Override
        @NonNull
        public String createQuery() {
            // With OR REPLACE, when the new row collides with an existing one on a uniqueness
            // constraint, SQLite deletes the old row and stores this one, so insert also serves as
            // overwrite.
            return "INSERT OR REPLACE INTO `share_info` (`user_id`,`nickname`,`icon_url`,`share_location_to_other`,`share_location_from_other`,`infoTime`,`latitude`,`longitude`,`address`,`accuracy`,`addressComponent`,`location_list`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
        }
    }

    /**
     * Binds only user_id, the single parameter of the DELETE statement.
     */
    public class ShareInfoDeletionAdapter extends EntityDeletionOrUpdateAdapter<ShareInfo> {
        public ShareInfoDeletionAdapter(@NonNull final RoomDatabase db) {
            super(db);
        }

        @Override
        public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final ShareInfo entity) {
            if (entity.getUserId() == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, entity.getUserId());
            }
        }

        @Override
        @NonNull
        public String createQuery() {
            // A null user_id is bound as NULL, and `user_id = NULL` is never true in SQL, so
            // deleting an entity without a user_id removes nothing.
            return "DELETE FROM `share_info` WHERE `user_id` = ?";
        }
    }

    /**
     * Full-row update whose bind step fills thirteen placeholders for a twelve-column row.
     */
    public class ShareInfoUpdateAdapter extends EntityDeletionOrUpdateAdapter<ShareInfo> {
        public ShareInfoUpdateAdapter(@NonNull final RoomDatabase db) {
            super(db);
        }

        @Override
        public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final ShareInfo entity) {
            if (entity.getUserId() == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, entity.getUserId());
            }
            if (entity.getNickname() == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, entity.getNickname());
            }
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
            if (entity.getLocationList() == null) {
                statement.bindNull(12);
            } else {
                statement.bindString(12, entity.getLocationList());
            }
            if (entity.getUserId() == null) {
                statement.bindNull(13);
            } else {
                statement.bindString(13, entity.getUserId());
            }
        }

        @Override
        @NonNull
        public String createQuery() {
            // OR ABORT makes a constraint violation fail this statement with an exception; in
            // update that exception skips setTransactionSuccessful, so endTransaction rolls the
            // transaction back.
            return "UPDATE OR ABORT `share_info` SET `user_id` = ?,`nickname` = ?,`icon_url` = ?,`share_location_to_other` = ?,`share_location_from_other` = ?,`infoTime` = ?,`latitude` = ?,`longitude` = ?,`address` = ?,`accuracy` = ?,`addressComponent` = ?,`location_list` = ? WHERE `user_id` = ?";
        }
    }

    /**
     * Statement behind deleteByUserId; its one parameter is bound by the caller after acquire.
     */
    public class DeleteByUserIdStatement extends SharedSQLiteStatement {
        public DeleteByUserIdStatement(@NonNull final RoomDatabase db) {
            super(db);
        }

        @Override
        @NonNull
        public String createQuery() {
            return "DELETE FROM share_info WHERE user_id = ?";
        }
    }

    /**
     * Takes no parameters and removes every row in the table.
     */
    public class DeleteAllStatement extends SharedSQLiteStatement {
        public DeleteAllStatement(@NonNull final RoomDatabase db) {
            super(db);
        }

        @Override
        @NonNull
        public String createQuery() {
            return "DELETE FROM share_info";
        }
    }

    /**
     * Parameter 1 is the new share_location_to_other value and parameter 2 the user_id to match.
     */
    public class UpdateShareLocationToOtherStatement extends SharedSQLiteStatement {
        public UpdateShareLocationToOtherStatement(@NonNull final RoomDatabase db) {
            super(db);
        }

        @Override
        @NonNull
        public String createQuery() {
            return "UPDATE share_info SET share_location_to_other = ? WHERE user_id = ?";
        }
    }

    /**
     * Every helper is tied to the same database; the SQL text is only compiled when a helper first
     * acquires its statement.
     */
    public ShareDao_Impl(@NonNull final RoomDatabase db) {
        this.database = db;
        this.insertionAdapter = new ShareInfoInsertionAdapter(db);
        this.deletionAdapter = new ShareInfoDeletionAdapter(db);
        this.updateAdapter = new ShareInfoUpdateAdapter(db);
        this.deleteByUserIdStatement = new DeleteByUserIdStatement(db);
        this.deleteAllStatement = new DeleteAllStatement(db);
        this.updateShareLocationToOtherStatement = new UpdateShareLocationToOtherStatement(db);
    }

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override // com.xiaomi.finddevice.db.ShareInfoDao
    public void delete(final ShareInfo shareInfo) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.deletionAdapter.handle(shareInfo);
            // Only marking success before endTransaction commits; if handle throws, this line is
            // skipped and endTransaction rolls back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // com.xiaomi.finddevice.db.ShareInfoDao
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.deleteAllStatement.acquire();
        try {
            this.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        } finally {
            this.deleteAllStatement.release(statement);
        }
    }

    @Override // com.xiaomi.finddevice.db.ShareInfoDao
    public void deleteByUserId(final String userId) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.deleteByUserIdStatement.acquire();
        // A null userId becomes NULL, and since `user_id = NULL` never holds, the call then
        // deletes nothing.
        if (userId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, userId);
        }
        try {
            this.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        } finally {
            this.deleteByUserIdStatement.release(statement);
        }
    }

    @Override // com.xiaomi.finddevice.db.ShareInfoDao
    public List<ShareInfo> getAll() {
        // The second argument is the number of bound parameters, zero here because the SQL has no
        // placeholders; it selects a pooled query object of matching size.
        RoomSQLiteQuery roomQuery = RoomSQLiteQuery.acquire("SELECT * FROM share_info", 0);
        this.database.assertNotSuspendingTransaction();
        RoomDatabase roomDatabase = this.database;
        // false means the cursor is not copied into memory first; it reads from the database until
        // it is closed below.
        Cursor cursor = DBUtil.query(roomDatabase, roomQuery, false, null);
        try {
            // Column positions are looked up by name once before the loop, so the mapping does not
            // depend on the table's physical column order; a missing column makes the lookup throw
            // instead of returning a bad index.
            int userIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
            int nicknameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "nickname");
            int iconColumn = CursorUtil.getColumnIndexOrThrow(cursor, "icon_url");
            int toOtherColumn = CursorUtil.getColumnIndexOrThrow(cursor, "share_location_to_other");
            int fromOtherColumn = CursorUtil.getColumnIndexOrThrow(cursor, "share_location_from_other");
            int infoTimeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "infoTime");
            int latitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int longitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            int addressColumn = CursorUtil.getColumnIndexOrThrow(cursor, "address");
            int accuracyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "accuracy");
            int addressComponentColumn = CursorUtil.getColumnIndexOrThrow(cursor, "addressComponent");
            int locationListColumn = CursorUtil.getColumnIndexOrThrow(cursor, "location_list");
            // Presized from the row count so the list does not grow while filling.
            ArrayList<ShareInfo> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // getLong and getDouble cannot return null, so each cell is tested with isNull
                // first; without it a NULL cell would come back as a number rather than as null.
                String userId = cursor.isNull(userIdColumn) ? null : cursor.getString(userIdColumn);
                String nickname = cursor.isNull(nicknameColumn) ? null : cursor.getString(nicknameColumn);
                String icon = cursor.isNull(iconColumn) ? null : cursor.getString(iconColumn);
                String shareLocationToOther = cursor.isNull(toOtherColumn) ? null : cursor.getString(toOtherColumn);
                String shareLocationFromOther = cursor.isNull(fromOtherColumn) ? null : cursor.getString(fromOtherColumn);
                Long infoTime = cursor.isNull(infoTimeColumn) ? null : Long.valueOf(cursor.getLong(infoTimeColumn));
                Double latitude = cursor.isNull(latitudeColumn) ? null : Double.valueOf(cursor.getDouble(latitudeColumn));
                Double longitude = cursor.isNull(longitudeColumn) ? null : Double.valueOf(cursor.getDouble(longitudeColumn));
                String address = cursor.isNull(addressColumn) ? null : cursor.getString(addressColumn);
                String accuracy = cursor.isNull(accuracyColumn) ? null : cursor.getString(accuracyColumn);
                String addressComponent = cursor.isNull(addressComponentColumn) ? null : cursor.getString(addressComponentColumn);
                String locationList = cursor.isNull(locationListColumn) ? null : cursor.getString(locationListColumn);
                arrayList.add(new ShareInfo(userId, nickname, icon, shareLocationToOther, shareLocationFromOther, infoTime, latitude, longitude, address, accuracy, addressComponent, locationList));
            }
            // On success the cursor is closed and the query object returned to its pool before the
            // list is handed back.
            cursor.close();
            roomQuery.release();
            return arrayList;
        } catch (Throwable throwable) {
            cursor.close();
            roomQuery.release();
            throw throwable;
        }
    }

    @Override // com.xiaomi.finddevice.db.ShareInfoDao
    public List<ShareInfo> getShares() {
        RoomSQLiteQuery roomQuery = RoomSQLiteQuery.acquire("SELECT * FROM share_info", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, roomQuery, false, null);
        try {
            int userIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
            int nicknameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "nickname");
            int iconColumn = CursorUtil.getColumnIndexOrThrow(cursor, "icon_url");
            int toOtherColumn = CursorUtil.getColumnIndexOrThrow(cursor, "share_location_to_other");
            int fromOtherColumn = CursorUtil.getColumnIndexOrThrow(cursor, "share_location_from_other");
            int infoTimeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "infoTime");
            int latitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int longitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            int addressColumn = CursorUtil.getColumnIndexOrThrow(cursor, "address");
            int accuracyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "accuracy");
            int addressComponentColumn = CursorUtil.getColumnIndexOrThrow(cursor, "addressComponent");
            int locationListColumn = CursorUtil.getColumnIndexOrThrow(cursor, "location_list");
            ArrayList<ShareInfo> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String userId = cursor.isNull(userIdColumn) ? null : cursor.getString(userIdColumn);
                String nickname = cursor.isNull(nicknameColumn) ? null : cursor.getString(nicknameColumn);
                String icon = cursor.isNull(iconColumn) ? null : cursor.getString(iconColumn);
                String shareLocationToOther = cursor.isNull(toOtherColumn) ? null : cursor.getString(toOtherColumn);
                String shareLocationFromOther = cursor.isNull(fromOtherColumn) ? null : cursor.getString(fromOtherColumn);
                Long infoTime = cursor.isNull(infoTimeColumn) ? null : Long.valueOf(cursor.getLong(infoTimeColumn));
                Double latitude = cursor.isNull(latitudeColumn) ? null : Double.valueOf(cursor.getDouble(latitudeColumn));
                Double longitude = cursor.isNull(longitudeColumn) ? null : Double.valueOf(cursor.getDouble(longitudeColumn));
                String address = cursor.isNull(addressColumn) ? null : cursor.getString(addressColumn);
                String accuracy = cursor.isNull(accuracyColumn) ? null : cursor.getString(accuracyColumn);
                String addressComponent = cursor.isNull(addressComponentColumn) ? null : cursor.getString(addressComponentColumn);
                String locationList = cursor.isNull(locationListColumn) ? null : cursor.getString(locationListColumn);
                arrayList.add(new ShareInfo(userId, nickname, icon, shareLocationToOther, shareLocationFromOther, infoTime, latitude, longitude, address, accuracy, addressComponent, locationList));
            }
            return arrayList;
        } finally {
            cursor.close();
            roomQuery.release();
        }
    }

    @Override // com.xiaomi.finddevice.db.ShareInfoDao
    public ShareInfo getByUserId(final String userId) {
        ShareInfo shareInfo;
        // Acquired with one argument slot to match the single placeholder in the SQL.
        RoomSQLiteQuery roomQuery = RoomSQLiteQuery.acquire("SELECT * FROM share_info WHERE user_id = ?", 1);
        if (userId == null) {
            roomQuery.bindNull(1);
        } else {
            roomQuery.bindString(1, userId);
        }
        this.database.assertNotSuspendingTransaction();
        RoomDatabase roomDatabase = this.database;
        // Declared before the cursor block and stays null unless the row's location_list cell
        // holds a value.
        String locationList = null;
        Cursor cursor = DBUtil.query(roomDatabase, roomQuery, false, null);
        try {
            int userIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
            int nicknameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "nickname");
            int iconColumn = CursorUtil.getColumnIndexOrThrow(cursor, "icon_url");
            int toOtherColumn = CursorUtil.getColumnIndexOrThrow(cursor, "share_location_to_other");
            int fromOtherColumn = CursorUtil.getColumnIndexOrThrow(cursor, "share_location_from_other");
            int infoTimeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "infoTime");
            int latitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int longitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            int addressColumn = CursorUtil.getColumnIndexOrThrow(cursor, "address");
            int accuracyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "accuracy");
            int addressComponentColumn = CursorUtil.getColumnIndexOrThrow(cursor, "addressComponent");
            int locationListColumn = CursorUtil.getColumnIndexOrThrow(cursor, "location_list");
            // Only the first row is read; if several rows shared this user_id, the rest would be
            // ignored.
            if (cursor.moveToFirst()) {
                String storedUserId = cursor.isNull(userIdColumn) ? null : cursor.getString(userIdColumn);
                String nickname = cursor.isNull(nicknameColumn) ? null : cursor.getString(nicknameColumn);
                String icon = cursor.isNull(iconColumn) ? null : cursor.getString(iconColumn);
                String shareLocationToOther = cursor.isNull(toOtherColumn) ? null : cursor.getString(toOtherColumn);
                String shareLocationFromOther = cursor.isNull(fromOtherColumn) ? null : cursor.getString(fromOtherColumn);
                Long infoTime = cursor.isNull(infoTimeColumn) ? null : Long.valueOf(cursor.getLong(infoTimeColumn));
                Double latitude = cursor.isNull(latitudeColumn) ? null : Double.valueOf(cursor.getDouble(latitudeColumn));
                Double longitude = cursor.isNull(longitudeColumn) ? null : Double.valueOf(cursor.getDouble(longitudeColumn));
                String address = cursor.isNull(addressColumn) ? null : cursor.getString(addressColumn);
                String accuracy = cursor.isNull(accuracyColumn) ? null : cursor.getString(accuracyColumn);
                String addressComponent = cursor.isNull(addressComponentColumn) ? null : cursor.getString(addressComponentColumn);
                if (!cursor.isNull(locationListColumn)) {
                    locationList = cursor.getString(locationListColumn);
                }
                shareInfo = new ShareInfo(storedUserId, nickname, icon, shareLocationToOther, shareLocationFromOther, infoTime, latitude, longitude, address, accuracy, addressComponent, locationList);
            } else {
                shareInfo = null;
            }
            return shareInfo;
        } finally {
            cursor.close();
            roomQuery.release();
        }
    }

    @Override // com.xiaomi.finddevice.db.ShareInfoDao
    public List<ShareInfo> getByUserIds(final List<String> userIds) {
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("SELECT * FROM share_info WHERE user_id IN (");
        // A null list still gets one placeholder, bound to NULL below, so the SQL stays
        // well-formed; because `user_id IN (NULL)` is never true, the result is then empty.
        // Example: a list of three ids gives "IN (?,?,?)" and size 3.
        int size = userIds == null ? 1 : userIds.size();
        StringUtil.appendPlaceholders(builder, size);
        builder.append(")");
        // size must equal the number of placeholders just appended, because it sets how many
        // arguments the query object holds for the loop to fill.
        RoomSQLiteQuery roomQuery = RoomSQLiteQuery.acquire(builder.toString(), size);
        if (userIds == null) {
            roomQuery.bindNull(1);
        } else {
            // Placeholders are 1-based; for the list ["a", null, "b"] the loop binds "a" at 1,
            // NULL at 2 and "b" at 3, and the NULL entry matches no row.
            int index = 1;
            for (String userId : userIds) {
                if (userId == null) {
                    roomQuery.bindNull(index);
                } else {
                    roomQuery.bindString(index, userId);
                }
                index++;
            }
        }
        this.database.assertNotSuspendingTransaction();
        RoomDatabase roomDatabase = this.database;
        Cursor cursor = DBUtil.query(roomDatabase, roomQuery, false, null);
        try {
            int userIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
            int nicknameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "nickname");
            int iconColumn = CursorUtil.getColumnIndexOrThrow(cursor, "icon_url");
            int toOtherColumn = CursorUtil.getColumnIndexOrThrow(cursor, "share_location_to_other");
            int fromOtherColumn = CursorUtil.getColumnIndexOrThrow(cursor, "share_location_from_other");
            int infoTimeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "infoTime");
            int latitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int longitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            int addressColumn = CursorUtil.getColumnIndexOrThrow(cursor, "address");
            int accuracyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "accuracy");
            int addressComponentColumn = CursorUtil.getColumnIndexOrThrow(cursor, "addressComponent");
            int locationListColumn = CursorUtil.getColumnIndexOrThrow(cursor, "location_list");
            // Rows arrive in database order, not in the order of userIds; ids without a row add
            // nothing, and an id listed twice still yields its row only once.
            ArrayList<ShareInfo> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String userId = cursor.isNull(userIdColumn) ? null : cursor.getString(userIdColumn);
                String nickname = cursor.isNull(nicknameColumn) ? null : cursor.getString(nicknameColumn);
                String icon = cursor.isNull(iconColumn) ? null : cursor.getString(iconColumn);
                String shareLocationToOther = cursor.isNull(toOtherColumn) ? null : cursor.getString(toOtherColumn);
                String shareLocationFromOther = cursor.isNull(fromOtherColumn) ? null : cursor.getString(fromOtherColumn);
                Long infoTime = cursor.isNull(infoTimeColumn) ? null : Long.valueOf(cursor.getLong(infoTimeColumn));
                Double latitude = cursor.isNull(latitudeColumn) ? null : Double.valueOf(cursor.getDouble(latitudeColumn));
                Double longitude = cursor.isNull(longitudeColumn) ? null : Double.valueOf(cursor.getDouble(longitudeColumn));
                String address = cursor.isNull(addressColumn) ? null : cursor.getString(addressColumn);
                String accuracy = cursor.isNull(accuracyColumn) ? null : cursor.getString(accuracyColumn);
                String addressComponent = cursor.isNull(addressComponentColumn) ? null : cursor.getString(addressComponentColumn);
                String locationList = cursor.isNull(locationListColumn) ? null : cursor.getString(locationListColumn);
                arrayList.add(new ShareInfo(userId, nickname, icon, shareLocationToOther, shareLocationFromOther, infoTime, latitude, longitude, address, accuracy, addressComponent, locationList));
            }
            return arrayList;
        } finally {
            cursor.close();
            roomQuery.release();
        }
    }

    @Override // com.xiaomi.finddevice.db.ShareInfoDao
    public void insert(final ShareInfo shareInfo) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(shareInfo);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // com.xiaomi.finddevice.db.ShareInfoDao
    public void insertAll(final List<ShareInfo> shareInfos) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(shareInfos);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // com.xiaomi.finddevice.db.ShareInfoDao
    public void update(final ShareInfo shareInfo) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.updateAdapter.handle(shareInfo);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // com.xiaomi.finddevice.db.ShareInfoDao
    public void updateShareLocationToOther(final String userId, final String shareLocationToOther) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.updateShareLocationToOtherStatement.acquire();
        if (shareLocationToOther == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, shareLocationToOther);
        }
        if (userId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, userId);
        }
        try {
            this.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        } finally {
            this.updateShareLocationToOtherStatement.release(statement);
        }
    }

    @Override // com.xiaomi.finddevice.db.ShareInfoDao
    public int count() {
        RoomSQLiteQuery roomQuery = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM share_info", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, roomQuery, false, null);
        try {
            // COUNT(*) always yields one row, so the 0 fallback is reached only when the cursor
            // comes back without any row.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            roomQuery.release();
        }
    }
}
