/*
 * Records and reads per-authority sync switch changes through a content provider. Each provider
 * call first tries to acquire the stats provider at INTERNAL_URI, falls back to the sync-setting
 * status URI when that fails, and releases the handle afterwards. recordSyncChange writes
 * authority, status as 1 or 0, and change source; readSyncStates decodes the same columns into a
 * map keyed by authority; clearChangeState deletes every row. setSyncSettingAndRecord applies a
 * sync setting and records it only when the value changed.
 */
package brivator;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IContentProvider;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;

import syncstate.SyncStateEntry;

public class SyncStateHelper {
    public static final String TAG = "SyncStateChangedHelper";

    public static final String KEY_AUTHORITY = "authority";
    public static final String KEY_STATUS = "status";
    public static final String KEY_CHANGE_SOURCE = "change_source";

    public static final String SYNC_SETTING_AUTHORITY = "com.miui.cloudservice.SyncSettingStatusProvider";

    public static final String PATH_INTERNAL = "internal";
    public static final String PATH_SWITCH_STATE = "open_switch_state";
    public static final String PATH_SYNC_RESULT = "open_sync_result";
    public static final String PATH_SYNC_PHONE_STATE = "open_sync_phone_state";
    public static final String PATH_SYNC_TIME_CONSUME = "open_sync_time_consume";

    public static final String SYNC_SETTING_STATUS_AUTHORITY =
        "com.miui.cloudservice.SyncSettingStatusProvider";
    public static final String STAT_AUTHORITY = "com.miui.cloudservice.StatProvider";

    public static final Uri SYNC_SETTING_URI = Uri.parse("content://" + SYNC_SETTING_STATUS_AUTHORITY);
    public static final Uri INTERNAL_URI = Uri.parse("content://" + STAT_AUTHORITY + "/" + PATH_INTERNAL);
    public static final Uri SWITCH_STATE_URI = Uri.parse("content://"+STAT_AUTHORITY+"/"+PATH_SWITCH_STATE);
    public static final Uri SYNC_RESULT_URI = Uri.parse("content://"+STAT_AUTHORITY+"/"+PATH_SYNC_RESULT);
    public static final Uri SYNC_PHONE_STATE_URI = Uri.parse("content://"+STAT_AUTHORITY+"/"+PATH_SYNC_PHONE_STATE);
    public static final Uri SYNC_TIME_CONSUME_URI = Uri.parse("content://"+STAT_AUTHORITY+"/"+PATH_SYNC_TIME_CONSUME);

    public static void resetChangeState(Context context) {
        clearChangeState(context);
    }

    public static void clearChangeState(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri uri;

        // The acquired handle is used only to choose the URI; the delete itself goes through the
        // resolver.
        IContentProvider provider = cr.acquireProvider(INTERNAL_URI);
        try{
            if (provider != null) {
                uri = INTERNAL_URI;
            } else {
                uri = SYNC_SETTING_URI;
            }

            // A null selection deletes every row at the chosen URI; the returned count only picks
            // the log message.
            int deleted = cr.delete(uri, null, null);
            if (deleted == 0) {
                Log.d(TAG, "not find when clear change state");
            } else {
                Log.d(TAG, "change state cleared");
            }
        } finally{
            // Releasing in finally drops the handle even when the delete throws.
            cr.releaseProvider(provider);
        }
    }

    public static HashMap<String, SyncStateEntry> getSyncStates(Context context) {
        return querySyncStates(context);
    }

    public static HashMap<String, SyncStateEntry> querySyncStates(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri uri;
        // Both branches read the same way; only the URI differs with provider availability.
        IContentProvider provider = cr.acquireProvider(INTERNAL_URI);
        try {
            if (provider != null) {
                uri = INTERNAL_URI;
                return readSyncStates(context, cr, uri);
            } else {
                uri = SYNC_SETTING_URI;
                return readSyncStates(context, cr, uri);
            }
        } finally{
            cr.releaseProvider(provider);
        }
    }

    public static HashMap<String, SyncStateEntry> readSyncStates(
            Context context, ContentResolver cr, Uri uri) {
        HashMap<String, SyncStateEntry> syncStates = new HashMap<String, SyncStateEntry>();
        Cursor c = null;

        try {
            // A null cursor makes moveToFirst throw; that and any other provider error is caught
            // below, returning whatever rows were read so far.
            c = cr.query(uri, null, null, null, null);
            if (c.moveToFirst()) {
                // Column indexes are looked up once before the loop, since every row shares the
                // cursor's columns.
                int authIdx = c.getColumnIndex(KEY_AUTHORITY);
                int statusIdx = c.getColumnIndex(KEY_STATUS);
                int changeSourceIdx = c.getColumnIndex(KEY_CHANGE_SOURCE);

                do {
                    SyncStateEntry state = new SyncStateEntry();

                    // authority
                    state.authority = c.getString(authIdx);

                    // status
                    int status = c.getInt(statusIdx);
                    // Only status 1 means on; 0 or any other value reads as off, matching the 1/0
                    // encoding in recordSyncChange.
                    state.isOn = status == 1;

                    // source
                    state.source = c.getString(changeSourceIdx);

                    // Keyed by authority, so a later row for the same authority replaces an
                    // earlier one.
                    syncStates.put(state.authority, state);
                    Log.d(TAG, "auth:" + state.authority + " isOn:" + state.isOn + " source:" + state.source);
                } while (c.moveToNext());
            } else {
                Log.d(TAG, "0 result");
            }
        } catch (Exception e) {
            Log.e(TAG, "db exception", e);
        } finally {
            if (c != null) c.close();
        }

        return syncStates;
    }

    public static void insertRecord(Context context, ContentValues values) {
        ContentResolver cr = context.getContentResolver();
        Uri uri;
        IContentProvider provider = cr.acquireProvider(INTERNAL_URI);
        try {
            // The same availability probe as clearChangeState chooses where the record is
            // inserted.
            if (provider != null) {
                uri = INTERNAL_URI;
                cr.insert(uri, values);
            } else {
                uri = SYNC_SETTING_URI;
                cr.insert(uri, values);
            }
        } finally {
            cr.releaseProvider(provider);
        }
    }

    public static void setSyncSettingAndRecord(Context context, Account account, String authority, String source, boolean state) {
        // The old value is read before the write so a record is inserted only on a real change;
        // e.g. current true and state true sets the value again but records nothing.
        boolean currentState = ContentResolver.getSyncAutomatically(account, authority);
        ContentResolver.setSyncAutomatically(account, authority, state);
        if (currentState == state) return;
        recordSyncChange(context, authority, source, state);
    }

    public static void recordSyncChange(Context context, String authority, String source, boolean state) {
        ContentValues values = new ContentValues();
        values.put(KEY_AUTHORITY, authority);
        // Stored as 1 or 0 so readSyncStates can decode it with status == 1.
        values.put(KEY_STATUS,
                Integer.valueOf(state ? 1 : 0));
        values.put(KEY_CHANGE_SOURCE, source);
        SyncStateHelper.insertRecord(context, values);
        Log.d(TAG, String.format("insert sync setting auth=%s value=%d source=%s", authority, Integer.valueOf(state ? 1 : 0), source));
    }
}
