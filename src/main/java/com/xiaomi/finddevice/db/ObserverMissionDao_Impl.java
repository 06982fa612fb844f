/*
 * Implements ObserverMissionDao on a RoomDatabase with explicit SQL. One insertion adapter serves
 * both insert paths, one shared prepared statement serves deletes, and getAll maps cursor rows
 * back into ObserverMissionDBInfo objects. Each write runs inside a transaction. The suspending
 * insert hands its work to CoroutinesRoom, while the blocking methods first check they are not
 * inside a suspending transaction. The event list crosses into the table as a string through
 * Converters.INSTANCE in both directions, and is_one_time is stored as 0 or 1.
 */
package com.xiaomi.finddevice.db;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.coroutines.Continuation;

import com.xiaomi.finddevice.protocol.ObserverMissionDBInfo;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

public final class ObserverMissionDao_Impl implements ObserverMissionDao {
    /**
     * The owning database; every transaction, assertion and query goes through it.
     */
    public final RoomDatabase __db;

    /**
     * Shared by insertAllSuspend and insert2, so both bind the columns the same way.
     */
    public final EntityInsertionAdapter<ObserverMissionDBInfo> __insertionAdapterOfObserverMissionDBInfo;

    public final SharedSQLiteStatement __preparedStmtOfDeleteById;

    public ObserverMissionDao_Impl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfObserverMissionDBInfo = new EntityInsertionAdapter<ObserverMissionDBInfo>(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // This column order fixes the bind indices: 1 mission_id, 2 task_class_name, 3
                // data_json, 4 is_one_time, 5 event_list. INSERT OR REPLACE carries out the
                // REPLACE strategy declared on the interface.
                return "INSERT OR REPLACE INTO `observer_mission_info` (`mission_id`,`task_class_name`,`data_json`,`is_one_time`,`event_list`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final ObserverMissionDBInfo entity) {
                // Null strings are bound with bindNull, because bindString rejects null.
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getId());
                }
                if (entity.getTaskClassName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getTaskClassName());
                }
                if (entity.getDataJson() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getDataJson());
                }
                // SQLite has no boolean type, so true is stored as 1 and false as 0.
                final int _tmp = entity.isOneTime() ? 1 : 0;
                statement.bindLong(4, _tmp);
                // The event list becomes one string, and a null result is bound as NULL. getAll
                // turns it back with stringToIntegerList.
                final String _tmp_1 = Converters.INSTANCE.integerListToString(entity.getEventList());
                if (_tmp_1 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _tmp_1);
                }
            }
        };
        // A single compiled DELETE reused by deleteById, which hands it out with acquire and takes
        // it back with release.
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                final String _query = "DELETE FROM observer_mission_info WHERE mission_id = ?";
                return _query;
            }
        };
    }

    @Override
    public Object insertAllSuspend(final List<ObserverMissionDBInfo> missions,
            final Continuation<? super Unit> $completion) {
        // The true flag marks the work as transactional, so CoroutinesRoom runs the Callable on
        // Room's transaction executor. The result comes back through $completion.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            @NonNull
            public Unit call() throws Exception {
                // The whole batch is atomic. If any insert throws, endTransaction runs without the
                // success mark, and every row of the batch is rolled back.
                __db.beginTransaction();
                try {
                    // Entities are written in list order, so when two missions conflict, the later
                    // one remains under REPLACE.
                    __insertionAdapterOfObserverMissionDBInfo.insert(missions);
                    __db.setTransactionSuccessful();
                    // Returns the unit value Unit.INSTANCE as the coroutine result.
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public void insert2(final ObserverMissionDBInfo info) {
        // Fails fast when called inside a suspending Room transaction, which this blocking method
        // must not join.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfObserverMissionDBInfo.insert(info);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteById(final String id) {
        __db.assertNotSuspendingTransaction();
        // The statement is released in the outer finally, so it returns for reuse even when
        // binding or the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        // A null id binds NULL. Since mission_id = NULL is never true in SQL, nothing is deleted.
        if (id == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, id);
        }
        try {
            __db.beginTransaction();
            try {
                // The count of deleted rows is discarded, so an unknown id is not an error.
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    @Override
    public List<ObserverMissionDBInfo> getAll() {
        final String _sql = "SELECT * FROM observer_mission_info";
        // The query takes zero bind arguments. The object comes from Room's pool and goes back
        // through release in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // false asks for the cursor not to be copied, and null passes no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indices are looked up by column name, so a missing column throws instead of reading
            // the wrong data.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "mission_id");
            final int _cursorIndexOfTaskClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "task_class_name");
            final int _cursorIndexOfDataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "data_json");
            final int _cursorIndexOfIsOneTime = CursorUtil.getColumnIndexOrThrow(_cursor, "is_one_time");
            final int _cursorIndexOfEventList = CursorUtil.getColumnIndexOrThrow(_cursor, "event_list");
            // Sized to the row count; an empty table yields an empty list, never null.
            final List<ObserverMissionDBInfo> _result = new ArrayList<ObserverMissionDBInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpTaskClassName;
                if (_cursor.isNull(_cursorIndexOfTaskClassName)) {
                    _tmpTaskClassName = null;
                } else {
                    _tmpTaskClassName = _cursor.getString(_cursorIndexOfTaskClassName);
                }
                final String _tmpDataJson;
                if (_cursor.isNull(_cursorIndexOfDataJson)) {
                    _tmpDataJson = null;
                } else {
                    _tmpDataJson = _cursor.getString(_cursorIndexOfDataJson);
                }
                final boolean _tmpIsOneTime;
                // Any non-zero value reads as true; for example, a stored 2 becomes true and 0
                // becomes false.
                final int _tmp = _cursor.getInt(_cursorIndexOfIsOneTime);
                _tmpIsOneTime = _tmp != 0;
                final String _tmpEventList;
                if (_cursor.isNull(_cursorIndexOfEventList)) {
                    _tmpEventList = null;
                } else {
                    _tmpEventList = _cursor.getString(_cursorIndexOfEventList);
                }
                // The raw string, which may be null, goes to the converter, so what a null list
                // becomes is decided there.
                final List<Integer> _tmpListValue = Converters.INSTANCE.stringToIntegerList(_tmpEventList);
                // Arguments follow the constructor order: id, task class name, data JSON, one-time
                // flag, event list.
                ObserverMissionDBInfo _item = new ObserverMissionDBInfo(_tmpId,_tmpTaskClassName,_tmpDataJson,_tmpIsOneTime,_tmpListValue);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query also run when a column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Lists converter classes that the database builder must be given as instances. None are
     * needed here, since Converters is reached through INSTANCE.
     */
    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
