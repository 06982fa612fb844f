/*
 * Exposes the find-device status as a read-only content provider: each of five paths under the
 * authority is answered by query with a one-row, one-column cursor whose value comes from
 * FindDeviceStatusManagerInternal. Query blocks until Application initialization completes before
 * touching the manager, and the write and type methods do nothing.
 */
package com.xiaomi.finddevice.v2;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.xiaomi.finddevice.Application;

import app.proxy.Logger;

public class FindDeviceStatusManagerProvider extends ContentProvider {
    public static final String AUTHORITY = "com.xiaomi.finddevice.provider";
    private static final int TYPE_GET_OPEN_STATUS = 1;
    private static final int TYPE_GET_LAST_OPEN_STATUS = 2;
    private static final int TYPE_GET_LOCK_STATUS = 3;
    private static final int TYPE_GET_LAST_LOCK_STATUS = 4;
    private static final int TYPE_GET_LAST_SESSION_USER_ID = 5;

    /**
     * Maps each supported path to its TYPE_ code; a URI with any other path matches NO_MATCH (-1),
     * which no case in query handles.
     */
    private static final UriMatcher sUriMatcher;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, "isOpen", TYPE_GET_OPEN_STATUS);
        sUriMatcher.addURI(AUTHORITY, "isLastStatusOpen", TYPE_GET_LAST_OPEN_STATUS);
        sUriMatcher.addURI(AUTHORITY, "isLocked", TYPE_GET_LOCK_STATUS);
        sUriMatcher.addURI(AUTHORITY, "isLastStatusLocked", TYPE_GET_LAST_LOCK_STATUS);
        sUriMatcher.addURI(AUTHORITY, "lastSessionUserId", TYPE_GET_LAST_SESSION_USER_ID);
    }

    /**
     * Writes are not supported: delete and update report zero rows affected, and insert returns no
     * URI.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // The manager is only read after app initialization finishes, so every query waits here
        // first; an interrupt while waiting makes the query return null instead of a cursor.
        try {
            Application.awaitInit();
        } catch (InterruptedException e) {
            Logger.warn("Interrupted. returns NULL. ");
            return null;
        }

        FindDeviceStatusManagerInternal mgr = FindDeviceStatusManagerInternal.get(getContext());
        MatrixCursor cursor = null;

        // Boolean states are encoded as integer 1 or 0 so callers read them with getInt; for
        // example, a locked device gives a single row containing 1 in column isLocked. An
        // unmatched URI leaves cursor null, so null is returned.
        switch (sUriMatcher.match(uri)) {
            case TYPE_GET_OPEN_STATUS:
                Object[] row = new Object[1];
                row[0] = mgr.isOpen() ? 1 : 0;
                cursor = new MatrixCursor(new String[] {"isOpen"});
                cursor.addRow(row);
                break;
            case TYPE_GET_LAST_OPEN_STATUS:
                row = new Object[1];
                row[0] = mgr.isLastStatusOpen() ? 1 : 0;
                cursor = new MatrixCursor(new String[] {"isLastStatusOpen"});
                cursor.addRow(row);
                break;
            case TYPE_GET_LOCK_STATUS:
                row = new Object[1];
                row[0] = mgr.isLocked(getContext()) ? 1 : 0;
                cursor = new MatrixCursor(new String[] {"isLocked"});
                cursor.addRow(row);
                break;
            case TYPE_GET_LAST_LOCK_STATUS:
                row = new Object[1];
                row[0] = mgr.isLastStatusLocked() ? 1 : 0;
                cursor = new MatrixCursor(new String[] {"isLastStatusLocked"});
                cursor.addRow(row);
                break;
            case TYPE_GET_LAST_SESSION_USER_ID:
                // The user id is passed through as returned, so the single cell holds null when
                // the manager returns null.
                String userId = mgr.getLastSessionUserId();
                row = new Object[1];
                row[0] = userId;
                cursor = new MatrixCursor(new String[] {"lastSessionUserId"});
                cursor.addRow(row);
                break;
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }
}
