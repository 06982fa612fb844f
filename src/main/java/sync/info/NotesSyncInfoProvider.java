package sync.info;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import sync.SyncInfoProvider;
import miui.provider.Notes;

/**
 * Data provider of statistics information of "notes" module.
 */
public final class NotesSyncInfoProvider extends SyncInfoProvider {

    /**
     * Tag of this class.
     */
    public static final String TAG = "NotesSyncInfoProvider";

    /**
     * Notes module name.
     */
    public static final String NOTES_TABLE = "notes";

    /**
     * Selection key that used to filter out note items that not synced yet.
     */
    public static final String UNSYNCED_NOTES_FILTER = "local_modified"
            + "=1 AND " + "_id" + ">0"
            + " AND (" + "sync_id" + ">0 OR ("
            + "sync_id" + "<=0 AND "
            + "snippet" + "<>''))";

    /**
     * Selection key that used to filter out note items that synced already
     */
    public static final String SYNCED_NOTES_FILTER = "local_modified"
            + "=0 AND " + "_id" + ">0 AND "
            + "sync_id" + ">0";

    /**
     * Sync data uri.
     */
    public static final Uri notesSyncUri = Notes.Note.CONTENT_URI_FOR_SYNC_ADAPTER;

    @Override
    public int getSyncedCount(Context context) {
        // The projection is a SQL count, so the single returned value is the row count.
        final int count = queryCountByProjection(context, notesSyncUri, "count(" + "_id" + ")",
                SYNCED_NOTES_FILTER,
                null);
        if (isLoggable()) {
            Log.d(TAG, "getSyncedCount: " + count);
        }
        return count;
    }

    @Override
    public int getWifiOnlyUnsyncedCount(Context context) {

        // NOTE: no wifi-only unsynced notes data
        return 0;
    }

    @Override
    public int getUnsyncedCount(Context context) {
        // A note is unsynced when it is modified locally and either has a sync id or has a
        // non-empty snippet; empty never-synced notes are left out.
        final int count = queryCountByProjection(context, notesSyncUri, "count(" + "_id" + ")",
                UNSYNCED_NOTES_FILTER,
                null);
        if (isLoggable()) {
            Log.d(TAG, "getUnsyncedCount: " + count);
        }
        return count;
    }

}
