/*
 * Reports recording sync counts by querying the Recordings records provider with fixed selections:
 * rows with in_cloud=1 count as synced and rows with sync_dirty=1 as unsynced. getDirtyCount
 * delegates to getUnsyncedCount, so both return the same number.
 */
package sync.info;

import android.content.Context;
import android.util.Log;

import miui.provider.Recordings;
import sync.SyncInfoProvider;

public final class RecordingsSyncInfoProvider extends SyncInfoProvider {
    public static final String RECORDS_PATH = "records";
    /**
     * A recording counts as synced when it is in the cloud, whether or not it is kept locally.
     */
    public static final String SYNCED_SELECTION = "in_cloud=1";
    public static final String DIRTY_SELECTION = "sync_dirty=1";
    public static final String TAG = "SoundRecorderSyncInfoProvider";

    @Override
    public int getSyncedCount(Context context) {
        // The result of queryCount is returned as given, with no checks of its own.
        int count = queryCount(context, Recordings.Records.CONTENT_URI, "count(_id)",SYNCED_SELECTION, null);
        if (isDebug()) {
            Log.d(TAG, "getSyncedRecordsCount count = " + count);
        }
        return count;
    }

    @Override
    public int getDirtyCount(Context context) {
        // Dirty and unsynced are the same set here, because both rest on the sync_dirty=1
        // selection.
        return getUnsyncedCount(context);
    }

    @Override
    public int getUnsyncedCount(Context context) {
        int count = queryCount(context, Recordings.Records.CONTENT_URI,"count(_id)", DIRTY_SELECTION, null);
        if (isDebug()) {
            Log.d(TAG, "getDirtyRecordsCount count = " + count);
        }
        return count;
    }
}
