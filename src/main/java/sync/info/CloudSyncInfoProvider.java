/*
 * Reports cloud item counts by asking a content provider under the cloud authority for one fixed
 * path per count and returning each number unchanged. It tracks no dirty items, so the dirty count
 * is always zero.
 */
package sync.info;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import sync.SyncInfoProvider;

public class CloudSyncInfoProvider extends SyncInfoProvider {
    public static final String AUTHORITY = "com.android.quicksearchbox.cloud";
    public static final Uri CONTENT_URI = Uri.parse("content://com.android.quicksearchbox.cloud");
    public static final String TAG = "QuickSearchBoxProvider";
    public static final Uri CLOUD_SYNCED_COUNT_URI = Uri.withAppendedPath(CONTENT_URI, "cloud_synced_count");
    public static final Uri CLOUD_UNSYNCED_COUNT_URI = Uri.withAppendedPath(CONTENT_URI, "cloud_unsynced_count");

    @Override
    public int getSyncedCount(Context context) {
        // Projection, selection and arguments are all null, so the appended path alone decides
        // which number the provider returns.
        int count = queryCount(context, CLOUD_SYNCED_COUNT_URI, null, null, null);
        if (isDebug()) {
            Log.d(TAG, "getSyncedCount count = " + count);
        }
        return count;
    }

    @Override
    public int getDirtyCount(Context context) {
        return 0;
    }

    @Override
    public int getUnsyncedCount(Context context) {
        int count = queryCount(context, CLOUD_UNSYNCED_COUNT_URI, null, null, null);
        if (isDebug()) {
            Log.d(TAG, "getUnSyncedCount count = " + count);
        }
        return count;
    }
}
