package sync.info;

import android.content.Context;
import android.net.Uri;

import sync.SyncInfoProvider;

public class PhraseSyncInfoProvider extends SyncInfoProvider {

    /**
     * Tag.
     */
    public static final String TAG = "PhraseSyncInfoProvider";

    /**
     * Authority of the Phrase provider.
     */
    public static final String PHRASE_AUTHORITY = "miui.phrase";

    /**
     * Uri to get phrase synced count.
     */
    public Uri syncedUri = Uri.parse("content://" + PHRASE_AUTHORITY + "/phrase/synced");

    /**
     * Uri to get phrase unsynced count.
     */
    public Uri unsyncedUri = Uri.parse("content://" + PHRASE_AUTHORITY + "/phrase/unsynced");

    /**
     * The uri path picks synced or unsynced, so no selection is passed.
     */
    @Override
    public int getSyncedCount(Context context) {
        return queryCount(context, syncedUri, null, null);
    }

    @Override
    public int getWifiOnlyUnsyncedCount(Context context) {
        // No wifi-only sync data
        return 0;
    }

    /**
     * Both uris are public and mutable fields; callers may reassign them before counting.
     */
    @Override
    public int getUnsyncedCount(Context context) {
        return queryCount(context, unsyncedUri, null, null);
    }

}
