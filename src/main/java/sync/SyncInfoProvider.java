package sync;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Base of the per-module providers in sync.info: each one reports how many of its records are
 * synced and how many still wait for sync. A count of -1 means the count is not available.
 */
public abstract class SyncInfoProvider {
    public static final String TAG = "SyncInfoProvider";

    public static final int INVALID_VALUE = -1;

    public abstract int getSyncedCount(Context context);

    public abstract int getUnsyncedCount(Context context);

    public int getDirtyCount(Context context) {
        return INVALID_VALUE;
    }

    public int getWifiOnlyUnsyncedCount(Context context) {
        return INVALID_VALUE;
    }

    public int getSecretUnsyncedCount(Context context) {
        return INVALID_VALUE;
    }

    public boolean isLoggable() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public boolean isDebug() {
        return isLoggable();
    }

    public boolean hasVoiceFeature(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.isVoiceCapable();
    }

    /**
     * Number of rows of targetUri that match the selection; -1 if the query gave no cursor.
     */
    public int queryCount(Context context, Uri targetUri, String selection, String[] selectionArgs) {
        int count = INVALID_VALUE;
        Cursor cursor = context.getContentResolver().query(
                targetUri, new String[] {BaseColumns._ID}, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                count = cursor.getCount();
            } finally {
                cursor.close();
            }
        } else {
            Log.d(TAG, "queryCount: cursor is null, uri: " + targetUri);
        }
        return count;
    }

    /**
     * Count held in countColumn (e.g. "count(_id)") of the first row; -1 if there is none.
     */
    public int queryCount(Context context, Uri targetUri, String countColumn, String selection,
            String[] selectionArgs) {
        return queryCountByProjection(context, targetUri, countColumn, selection, selectionArgs);
    }

    public int queryCountByProjection(Context context, Uri targetUri, String countColumn,
            String selection, String[] selectionArgs) {
        int count = INVALID_VALUE;
        Cursor cursor = context.getContentResolver().query(targetUri,
                countColumn == null ? null : new String[] {countColumn},
                selection, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        } else {
            Log.d(TAG, "queryCountByProjection: cursor is null, uri: " + targetUri);
        }
        return count;
    }
}
