package sync.info;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import sync.SyncInfoProvider;

/**
 * Data provider of statistics information of "browser" module.
 */
public final class BrowserSyncInfoProvider extends SyncInfoProvider {
    /**
     * Browser authority.
     */
    public static final String PROVIDER_AUTHORITY = "com.miui.browser";

    /**
     * Tag of this class.
     */
    public static final String TAG = "BrowserSyncInfoProvider";

    /**
     * Selection that excludes the bookmark item with id 1.
     */
    public static final String BOOKMARKS_DIRTY_FILTER_NOT_DIRTY_ID = "_id != 1";

    /**
     * Selection key that used to filter out bookmarks items that not synced yet.
     */
    public static final String BOOKMARKS_DIRTY_FILTER = "_id != 1 AND dirty=1";

    /**
     * Selection key that used to filter out visits items that not synced yet.
     */
    public static final String HISTORY_DIRTY_FILTER = "(sourceid IS NULL OR deleted=1)";

    /**
     * Selection key that used to filter out bookmarks items that synced already.
     */
    public static final String BOOKMARKS_SYNCED_FILTER = BOOKMARKS_DIRTY_FILTER_NOT_DIRTY_ID
            + " AND dirty =0 "
            + " AND sourceid is not null";

    /**
     * Selection key that used to filter out visits items that synced already.
     */
    public static final String HISTORY_SYNCED_FILTER = "(sourceid IS not NULL AND deleted=0)";

    /**
     * BookmarksProvider's URI
     */
    public static final Uri BASE_URI = Uri.parse("content://" + PROVIDER_AUTHORITY);

    /**
     * Bookmarks table uri for webpage data
     */
    public static final Uri bookmarksUri = Uri.withAppendedPath(BASE_URI, "bookmarks");

    /**
     * Historysync table URI.
     */
    public static final Uri historyUri = Uri.withAppendedPath(BASE_URI, "historysync");

    /**
     * Returns -1 if either part fails, so a partial sum is never reported as the total.
     */
    @Override
    public int getSyncedCount(Context context) {
        int bookmarksCount = countSyncedBookmarks(context);
        int historyCount = countSyncedHistory(context);
        // Both queries run before the check, so a failed bookmark query does not skip the history
        // query.
        if (bookmarksCount != -1 && historyCount != -1) {
            return bookmarksCount + historyCount;
        } else {
            return -1;
        }
    }

    @Override
    public int getWifiOnlyUnsyncedCount(Context context) {
        // no wifi-only sync data
        return 0;
    }

    /**
     * Unsynced total is dirty bookmarks plus dirty history, with the same -1 rule as the synced
     * total.
     */
    @Override
    public int getUnsyncedCount(Context context) {
        int bookmarksCount = countDirtyBookmarks(context);
        int historyCount = countDirtyHistory(context);
        // Adding two valid counts is only safe once neither is -1; otherwise -1 would lower the
        // sum.
        if (bookmarksCount != -1 && historyCount != -1) {
            return bookmarksCount + historyCount;
        } else {
            return -1;
        }
    }

    /**
     * Calculate the count of unsynced webpage bookmarks.
     *
     * @param context Android's context
     * @return Count of unsynced webpage bookmarks. -1 will be
     * returned if failed to get count.
     */
    public final int countDirtyBookmarks(Context context) {
        // The filter skips the row with _id 1, so it is never counted as unsynced.
        final int count = queryCount(context, bookmarksUri, BOOKMARKS_DIRTY_FILTER, null);
        if (isLoggable()) {
            Log.d(TAG, "getBrowserDirtyBookmarksCount count = " + count);
        }
        return count;
    }

    /**
     * Calculate the count of synced webpage bookmarks.
     *
     * @param context Android's context
     * @return Count of synced webpage bookmarks. -1 will be
     * returned if failed to get count.
     */
    public final int countSyncedBookmarks(Context context) {
        // A bookmark counts as synced only when it is clean, has a sourceid and is not row 1.
        final int count = queryCount(context, bookmarksUri, BOOKMARKS_SYNCED_FILTER, null);
        if (isLoggable()) {
            Log.d(TAG, "getBrowserSyncedBookmarksCount count = " + count);
        }
        return count;
    }

    /**
     * Calculate the count of unsynced visits histroy.
     *
     * @param context Android's context
     * @return Count of unsynced visits histroy. -1 will be
     * returned if failed to get count.
     */
    public final int countDirtyHistory(Context context) {
        // History counts as unsynced when it was never uploaded or when it is marked deleted.
        final int count = queryCount(context, historyUri, HISTORY_DIRTY_FILTER, null);
        if (isLoggable()) {
            Log.d(TAG, "getBrowserDirtyHistoryCount count = " + count);
        }
        return count;
    }

    /**
     * Calculate the total count of synced visits histroy.
     *
     * @param context Android's context
     * @return Count of synced visits histroy. -1 will be
     * returned if failed to get count.
     */
    public final int countSyncedHistory(Context context) {
        // Synced history must have a sourceid and must not be marked deleted, so no row is counted
        // in both totals.
        final int count = queryCount(context, historyUri, HISTORY_SYNCED_FILTER, null);
        if (isLoggable()) {
            Log.d(TAG, "getBrowserSyncedHistoryCount count = " + count);
        }
        return count;
    }

}
