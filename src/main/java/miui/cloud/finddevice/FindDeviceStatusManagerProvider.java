/*
 * Reads find-device status flags and the last locked user id from a content provider, running one
 * query per value at a path appended to a fixed root URI. Every reader takes the first column of
 * the first row and closes the cursor in a finally block. The boolean readers treat any integer
 * above zero as true.
 */
package miui.cloud.finddevice;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class FindDeviceStatusManagerProvider {
    private static final String AUTHORITY = "com.xiaomi.finddevice.provider";
    private static final Uri ROOT_URI = Uri.parse("content://com.xiaomi.finddevice.provider");

    /**
     * Appends the path as a single segment, so "isOpen" becomes the root URI followed by /isOpen.
     */
    private static Uri buildUri(String path) {
        return Uri.withAppendedPath(ROOT_URI, path);
    }

    public static boolean isOpen(Context context) {
        Cursor query = context.getContentResolver().query(buildUri("isOpen"), null, null, null, null);
        try {
            query.moveToFirst();
            // Only the sign matters: a stored 1 or 2 gives true, while 0 or a negative value gives
            // false.
            return query.getInt(0) > 0;
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    public static boolean isLocked(Context context) {
        Cursor query = context.getContentResolver().query(buildUri("isLocked"), null, null, null, null);
        try {
            query.moveToFirst();
            return query.getInt(0) > 0;
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    public static String getLastUserIdLocked(Context context) {
        Cursor query = context.getContentResolver().query(buildUri("lastSessionUserId"), null, null, null, null);
        try {
            query.moveToFirst();
            // The raw string in column 0 is returned as is; if the provider stores null there,
            // getString returns null and isLastStatusDebtLock then reports false.
            return query.getString(0);
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    public static boolean isLastStatusOpen(Context context) {
        Cursor query = context.getContentResolver().query(buildUri("isLastStatusOpen"), null, null, null, null);
        try {
            query.moveToFirst();
            return query.getInt(0) > 0;
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    public static boolean isLastStatusLocked(Context context) {
        Cursor query = context.getContentResolver().query(buildUri("isLastStatusLocked"), null, null, null, null);
        try {
            query.moveToFirst();
            return query.getInt(0) > 0;
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    public static boolean isLastStatusDebtLock(Context context) {
        // Calling equals on the fixed constant rather than on the stored id means a null id yields
        // false instead of throwing.
        return "1665249865".equals(getLastUserIdLocked(context));
    }
}
