/*
 * Stores MmaDeviceStateEntity records in the SQLite table mma_device_state and reads them back.
 * Writes go through an insertion adapter that binds the eight entity fields in column order.
 * Deletes use shared prepared statements that are acquired and released on each call. Reads build
 * each entity from a cursor using the same eight columns. The devices list is turned into one
 * string by Converters before it is stored, and turned back into a list when a row is read.
 */
package com.xiaomi.finddevice.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.xiaomi.finddevice.protocol.MmaDeviceStateEntity;
import com.xiaomi.finddevice.v2.fcsn.FcsnProvider;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MmaDeviceStateDao_Impl implements MmaDeviceStateDao {
    /**
     * Database shared by the adapter, the two delete statements and every query; each public
     * method runs its work against it.
     */
    public final RoomDatabase __db;
    /**
     * Binds one entity to parameters 1–8 of an INSERT OR REPLACE statement, so a row that clashes
     * with an existing key replaces that row instead of failing.
     */
    public final EntityInsertionAdapter<MmaDeviceStateEntity> __insertionAdapterOfMmaDeviceStateEntity;
    /**
     * Compiled once and reused; every acquire() must be paired with release(), or later calls
     * cannot reuse the statement.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    public final SharedSQLiteStatement __preparedStmtOfDeleteByMac;

    public MmaDeviceStateDao_Impl(@NonNull RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfMmaDeviceStateEntity = new EntityInsertionAdapter<MmaDeviceStateEntity>(database) {
            @Override // androidx.room.EntityInsertionAdapter
            public void bind(@NonNull SupportSQLiteStatement statement, @NonNull MmaDeviceStateEntity entity) {
                // Each nullable string field is bound as SQL NULL when its getter returns null,
                // because bindString cannot take null. Indices 1–8 must keep the column order
                // written in createQuery.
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
                // The boolean is stored as 1 or 0; readers treat any nonzero value as true.
                statement.bindLong(5, entity.isSupportNewFind() ? 1L : 0L);
                // The device list is stored as a single text column; when the converter returns
                // null, the column is stored as NULL.
                String deviceDetails = Converters.INSTANCE.deviceDetailListToString(entity.getDevices());
                if (deviceDetails == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, deviceDetails);
                }
                if (entity.getFid() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getFid());
                }
                // The timestamp always binds a long value, so this column is never written as
                // NULL.
                statement.bindLong(8, entity.getTimestamps());
            }

            @Override // androidx.room.SharedSQLiteStatement
            @NonNull
            public String createQuery() {
                return "INSERT OR REPLACE INTO `mma_device_state` (`mac`,`device_type`,`model_name`,`sn`,`is_support_new_find`,`devices`,`fid`,`timestamps`) VALUES (?,?,?,?,?,?,?,?)";
            }
        };
        this.__preparedStmtOfDeleteByMac = new SharedSQLiteStatement(database) {
            @Override // androidx.room.SharedSQLiteStatement
            @NonNull
            public String createQuery() {
                return "DELETE FROM mma_device_state WHERE mac = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
            @Override // androidx.room.SharedSQLiteStatement
            @NonNull
            public String createQuery() {
                return "DELETE FROM mma_device_state";
            }
        };
    }

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        // Returns no converter classes; Converters is called directly through its INSTANCE in the
        // binding and reading code.
        return Collections.emptyList();
    }

    @Override // com.xiaomi.finddevice.db.MmaDeviceStateDao
    public void insert(MmaDeviceStateEntity state) {
        // Throws if called inside a coroutine-based Room transaction, where this blocking call
        // must not run.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // If insert throws, setTransactionSuccessful is skipped, and endTransaction in the
            // finally block rolls the write back.
            this.__insertionAdapterOfMmaDeviceStateEntity.insert(state);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.xiaomi.finddevice.db.MmaDeviceStateDao
    public void insertAll(final List<MmaDeviceStateEntity> states) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // All rows are written in one transaction, so one failing row undoes the whole batch;
            // an empty list commits no changes.
            this.__insertionAdapterOfMmaDeviceStateEntity.insert(states);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.xiaomi.finddevice.db.MmaDeviceStateDao
    public void deleteByMac(String mac) {
        this.__db.assertNotSuspendingTransaction();
        // The statement is bound before the transaction starts. The outer finally releases it even
        // if the delete or the transaction throws.
        SupportSQLiteStatement statement = this.__preparedStmtOfDeleteByMac.acquire();
        // A null mac binds NULL, and the SQL test mac = NULL is never true, so a null argument
        // deletes no rows.
        if (mac == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, mac);
        }
        try {
            this.__db.beginTransaction();
            try {
                // Returns the number of deleted rows, which is ignored here; deleting an absent
                // mac is not an error.
                statement.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            this.__preparedStmtOfDeleteByMac.release(statement);
        }
    }

    @Override // com.xiaomi.finddevice.db.MmaDeviceStateDao
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // Same acquire, transaction and release order as deleteByMac, but with no parameters, so
        // every row in the table is removed.
        SupportSQLiteStatement statement = this.__preparedStmtOfDeleteAll.acquire();
        try {
            this.__db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            this.__preparedStmtOfDeleteAll.release(statement);
        }
    }

    @Override // com.xiaomi.finddevice.db.MmaDeviceStateDao
    public List<MmaDeviceStateEntity> getAll() {
        // Takes a pooled query object with zero bind arguments; it is returned to the pool in the
        // finally block.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM mma_device_state", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            // Column positions are looked up once, before the loop. getColumnIndexOrThrow throws
            // if the table has no column with that name, so these names must match the schema used
            // for inserts.
            int macIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mac");
            int deviceTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "device_type");
            int modelNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "model_name");
            int snIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sn");
            int supportNewFindIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_support_new_find");
            int devicesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "devices");
            int fidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fid");
            int timestampsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamps");
            // Sized from the row count. An empty table gives an empty list, never null.
            List<MmaDeviceStateEntity> items = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String mac = cursor.isNull(macIndex) ? null : cursor.getString(macIndex);
                String deviceType = cursor.isNull(deviceTypeIndex) ? null : cursor.getString(deviceTypeIndex);
                String modelName = cursor.isNull(modelNameIndex) ? null : cursor.getString(modelNameIndex);
                String sn = cursor.isNull(snIndex) ? null : cursor.getString(snIndex);
                // Reverses the 1/0 encoding used by bind: for example, a stored 1 becomes true and
                // a stored 0 becomes false.
                boolean supportNewFind = cursor.getInt(supportNewFindIndex) != 0;
                String devices = cursor.isNull(devicesIndex) ? null : cursor.getString(devicesIndex);
                // The converter is called even when the column is NULL and devices is null;
                // whatever it returns for null becomes the entity's list.
                List<FcsnProvider.AccessoryInfo.DeviceDetail> tempDevices = Converters.INSTANCE.stringToDeviceDetailList(devices);
                String fid = cursor.isNull(fidIndex) ? null : cursor.getString(fidIndex);
                long timestamps = cursor.getLong(timestampsIndex);
                MmaDeviceStateEntity item = new MmaDeviceStateEntity(mac, deviceType, modelName, sn, supportNewFind, tempDevices, fid, timestamps);
                items.add(item);
            }
            return items;
        } finally {
            // Closes the cursor before returning the query to the pool; both steps run whether or
            // not mapping throws.
            cursor.close();
            query.release();
        }
    }

    @Override // com.xiaomi.finddevice.db.MmaDeviceStateDao
    public MmaDeviceStateEntity getByMac(String mac) {
        // LIMIT 1 returns at most one row, so if several rows share a mac, only the first row
        // SQLite yields is used.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM mma_device_state WHERE mac = ? LIMIT 1", 1);
        // Binding NULL makes mac = NULL, which matches no row, so a null argument always returns
        // null.
        if (mac == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, mac);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            int macIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mac");
            int deviceTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "device_type");
            int modelNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "model_name");
            int snIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sn");
            int supportNewFindIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_support_new_find");
            int devicesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "devices");
            int fidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fid");
            int timestampsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamps");
            // Stays null when the cursor is empty, which is how callers learn that the mac is
            // unknown.
            MmaDeviceStateEntity item = null;
            String fid = null;
            if (cursor.moveToFirst()) {
                String rowMac = cursor.isNull(macIndex) ? null : cursor.getString(macIndex);
                String deviceType = cursor.isNull(deviceTypeIndex) ? null : cursor.getString(deviceTypeIndex);
                String modelName = cursor.isNull(modelNameIndex) ? null : cursor.getString(modelNameIndex);
                String sn = cursor.isNull(snIndex) ? null : cursor.getString(snIndex);
                boolean supportNewFind = cursor.getInt(supportNewFindIndex) != 0;
                String devices = cursor.isNull(devicesIndex) ? null : cursor.getString(devicesIndex);
                List<FcsnProvider.AccessoryInfo.DeviceDetail> tempDevices = Converters.INSTANCE.stringToDeviceDetailList(devices);
                // fid is filled only from a non-NULL column and otherwise stays at its initial
                // null.
                if (!cursor.isNull(fidIndex)) {
                    fid = cursor.getString(fidIndex);
                }
                // The timestamp is read straight into the constructor, in the same eighth position
                // used by getAll.
                item = new MmaDeviceStateEntity(rowMac, deviceType, modelName, sn, supportNewFind, tempDevices, fid, cursor.getLong(timestampsIndex));
            }
            return item;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override // com.xiaomi.finddevice.db.MmaDeviceStateDao
    public MmaDeviceStateEntity getByFid(String fid) {
        // Same mapping as getByMac, but keyed on fid. Several rows can share an fid, and LIMIT 1
        // keeps just the first one SQLite returns.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM mma_device_state WHERE fid = ? LIMIT 1", 1);
        // A null fid compares as fid = NULL, which matches nothing, so rows stored with a NULL fid
        // cannot be found through this method.
        if (fid == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, fid);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            int macIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mac");
            int deviceTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "device_type");
            int modelNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "model_name");
            int snIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sn");
            int supportNewFindIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_support_new_find");
            int devicesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "devices");
            int fidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fid");
            int timestampsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamps");
            MmaDeviceStateEntity item = null;
            // Starts as null and is assigned only when the fid column of the row found is not
            // NULL.
            String rowFid = null;
            if (cursor.moveToFirst()) {
                String mac = cursor.isNull(macIndex) ? null : cursor.getString(macIndex);
                String deviceType = cursor.isNull(deviceTypeIndex) ? null : cursor.getString(deviceTypeIndex);
                String modelName = cursor.isNull(modelNameIndex) ? null : cursor.getString(modelNameIndex);
                String sn = cursor.isNull(snIndex) ? null : cursor.getString(snIndex);
                boolean supportNewFind = cursor.getInt(supportNewFindIndex) != 0;
                String devices = cursor.isNull(devicesIndex) ? null : cursor.getString(devicesIndex);
                List<FcsnProvider.AccessoryInfo.DeviceDetail> tempDevices = Converters.INSTANCE.stringToDeviceDetailList(devices);
                if (!cursor.isNull(fidIndex)) {
                    rowFid = cursor.getString(fidIndex);
                }
                item = new MmaDeviceStateEntity(mac, deviceType, modelName, sn, supportNewFind, tempDevices, rowFid, cursor.getLong(timestampsIndex));
            }
            // Returns null when no row matched, and the entity built from the first match
            // otherwise.
            return item;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
