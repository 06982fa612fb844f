/*
 * Reads counts that the gallery provider has already computed, instead of filtering rows itself.
 * querySyncInfo reads the first row of one column at the syncInfo path: syncedCount for synced
 * items and syncableCount for unsynced ones. The wifi-only count reuses the unsynced count. The
 * secret count comes from a separate secret album uri. A null or empty cursor gives -1 from
 * querySyncInfo but 0 from the secret album query.
 */
package sync.info;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import sync.SyncInfoProvider;

public final class GallerySyncInfoProvider extends SyncInfoProvider {

    /**
     * Tag of this class.
     */
    public static final String TAG = "GallerySyncInfoProvider";

    /**
     * Authority of the Gallery provider.
     */
    public static final String GALLERY_AUTHORITY = "com.miui.gallery.cloud.provider";

    /**
     * Gallery provider related data.
     */
    public static final String SYNCABLE_COUNT_COLUMN = "syncableCount";
    public static final String SYNCED_COUNT_COLUMN = "syncedCount";
    public static final String UNSYNCED_COUNT_COLUMN = "unsynced_count";
    public final Uri galleryUri = Uri.parse("content://" + GALLERY_AUTHORITY);
    public final Uri secretAlbumUri = Uri.parse(
            "content://com.miui.gallery.open_api/secret_album");
    /**
     * Built from galleryUri, so it follows any change to GALLERY_AUTHORITY.
     */
    public final Uri syncInfoUri = galleryUri.buildUpon().appendPath("syncInfo").build();

    @Override
    public int getSyncedCount(Context context) {
        int count = querySyncInfo(context, syncInfoUri, SYNCED_COUNT_COLUMN);
        if (isLoggable()) {
            Log.d(TAG, "getSyncedCount: " + count);
        }
        return count;
    }

    @Override
    public int getSecretUnsyncedCount(Context context) {
        return getSecretAlbumUnsyncedCount(context);
    }

    @Override
    public int getWifiOnlyUnsyncedCount(Context context) {
        // Same as the unsynced count
        return getUnsyncedCount(context);
    }

    @Override
    public int getUnsyncedCount(Context context) {
        // The unsynced figure comes from the syncableCount column; UNSYNCED_COUNT_COLUMN is used
        // only for the secret album.
        int count = querySyncInfo(context, syncInfoUri, SYNCABLE_COUNT_COLUMN);
        if (isLoggable()) {
            Log.d(TAG, "getUnsyncedCount: " + count);
        }
        return count;
    }

    public final int getSecretAlbumUnsyncedCount(Context context) {
        // Starts as null so the finally block can skip close() if the query throws or returns
        // null.
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(secretAlbumUri,
                    new String[]{UNSYNCED_COUNT_COLUMN},
                    null,
                    null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A null cursor or an empty result counts as 0 pending secret items, not -1.
        return 0;
    }

    public final int querySyncInfo(Context context, Uri uri, String column) {
        // Stays -1 when the cursor is null or has no rows. Only column 0 of the first row is read.
        int count = -1;
        Cursor cursor = context.getContentResolver().query(uri, new String[] { column },
                null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        } else if (isLoggable()) {
            Log.d(TAG, "querySyncInfo: cursor is null");
        }
        return count;
    }
}
