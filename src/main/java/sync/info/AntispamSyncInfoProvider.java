package sync.info;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import sync.SyncInfoProvider;
import miui.provider.ExtraTelephony;

/**
 * Data provider of statistics information of "antispam" module.
 */
public class AntispamSyncInfoProvider extends SyncInfoProvider {

    /**
     * Tag of this class.
     */
    public static final String TAG = "AntispamSyncInfoProvider";

    /**
     * Antispam module name.
     */
    public static final String PROVIDER_NAME = "antispam";

    /**
     * Phonelist table unsynced data uri.
     */
    public static final Uri unsyncedCountUri = ExtraTelephony.Phonelist.CONTENT_URI_UNSYNCED_COUNT;

    /**
     * Phonelist table synced data uri.
     */
    public static final Uri syncedCountUri = ExtraTelephony.Phonelist.CONTENT_URI_SYNCED_COUNT;

    /**
     * The count comes from the provider's synced-count uri, so no selection or projection is
     * passed here.
     */
    @Override
    public int getSyncedCount(Context context) {
        final int count = queryCountByProjection(context, syncedCountUri, null, null, null);
        if (isLoggable()) {
            Log.v(TAG, "getSyncedCount : " + count);
        }
        return count;
    }

    @Override
    public int getWifiOnlyUnsyncedCount(Context context) {
        // no wifi-only sync data
        return 0;
    }

    /**
     * Both counts cover the whole phonelist table; there is no per-account or per-slot split.
     */
    @Override
    public int getUnsyncedCount(Context context) {
        // The unsynced-count uri already carries the filter, so selection and arguments stay null.
        final int count = queryCountByProjection(context, unsyncedCountUri, null, null, null);
        if (isLoggable()) {
            Log.v(TAG, "getUnsyncedCount : " + count);
        }
        return count;
    }

}
