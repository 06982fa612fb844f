package app.sync2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Base class which implements most common functions for {@link SyncInfoProvider2}.
 */
public abstract class SyncInfoProvider implements SyncInfoProvider2 {
    /**
     * Used both as the log tag and as the key for Log.isLoggable, so renaming it changes which log
     * setting turns on debug output. Keep it at 23 characters or fewer, since older Android
     * releases reject longer tags in isLoggable.
     */
    public static final String TAG = "SyncInfoProviderBase";

    // Invalid int value for return, such as subscription id, etc.
    public static final int INVALID_VALUE = -1;

    public static final boolean DEBUG = false;

    /**
     * @param context the context of this component
     * @return true, if the device has the telephony feature, otherwise false.
     */
    @SuppressWarnings("deprecation")
    public static boolean hasTelephony(Context context) {
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY);
    }

    @Override
    public int getSubscriptionId(Context context) {
        // The base class has no subscription to report; subclasses override this to return a real
        // id.
        return INVALID_VALUE;
    }

    @Override
    public int getSimSlotIndex(Context context) {
        return INVALID_VALUE;
    }

    /**
     * @param context the context of this component
     * @return true, if the device is SMS capable
     */
    public boolean isSmsCapable(Context context){
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // getSystemService may return null. In that case the device is reported as not capable
        // instead of throwing.
        return telephonyManager != null && telephonyManager.isSmsCapable();
    }

    /**
     * @param context the context of this component
     * @return true, if the device is voice capable
     */
    @SuppressWarnings("deprecation")
    public boolean isVoiceCapable(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        return telephonyManager != null && telephonyManager.isVoiceCapable();
    }

    public boolean isDebugLoggable() {
        // Returns true if the runtime log level for TAG allows DEBUG, or if the DEBUG constant is
        // set.
        return Log.isLoggable(TAG, Log.DEBUG) || DEBUG;
    }

    /**
     * Query the count of records for a given uri.
     *
     * @param context A valid context instance
     * @param targetUri The uri to query
     * @param selection The selection string. null will query all records.
     * @param selectionArgs The arguments for the selection.
     * @return The count of records for the given uri. -1 means invalid value.
     */
    public int queryCount(Context context,
            Uri targetUri, String selection, String[] selectionArgs) {
        Log.d(TAG, "queryCount, uri: " + targetUri);
        // Stays -1 when the resolver returns no cursor, which keeps a failed query distinct from a
        // result of zero rows.
        int count = INVALID_VALUE;
        Cursor cursor = context.getContentResolver().query(
                targetUri, new String[] {BaseColumns._ID},
                selection, selectionArgs, null);
        if (cursor != null) {
            try {
                count = cursor.getCount();
            } finally {
                cursor.close();
            }
        } else {
            Log.d(TAG, "queryDirtyCount: cursor is null");
        }
        return count;
    }

    /**
     * Query the count owner by a column in the projection.
     *
     * @param context A valid context instance
     * @param targetUri The uri to query
     * @param countColumn The column in the projection which contains the count
     * @param selection The selection string. null will query all records.
     * @param selectionArgs The arguments for the selection.
     * @return The count. -1 means invalid value.
     */
    public int queryCountByProjection(Context context,
            Uri targetUri, String countColumn, String selection, String[] selectionArgs) {
        Log.d(TAG, "queryCountByProjection, uri: " + targetUri);
        // Stays -1 when there is no cursor or when the cursor has no rows.
        int count = INVALID_VALUE;
        Cursor cursor = context.getContentResolver().query(
                targetUri, new String[] {countColumn},
                selection, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Column index 0 is countColumn, the only column in the projection.
                    count = cursor.getInt(0);
                    Log.d(TAG, "count " + count);
                }
            } finally {
                cursor.close();
            }
        } else {
            Log.d(TAG, "queryDirtyCountByProjection: cursor is null");
        }
        return count;
    }
}
