/*
 * Finds the application Context by reflection and uses it to read content: opening streams and
 * getting a Uri's display name, size and MIME type. getApplication keeps its answer in a static
 * field and reuses it once it is non-null; openStream, getFileName, getFileSize and getMimeType
 * all go through it, so they need no Context argument. Failures turn into fallbacks: a missing
 * name becomes the last path segment, a failed size becomes -1 and an unknown type becomes an
 * empty string.
 */
package util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.xiaomi.continuity.weltara.utils.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class UriUtils {
    public static final String TAG = "UriUtils";
    /**
     * Static, so a successful lookup is reused for the whole process.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context cachedApplication;

    /**
     * Returns the current application, looked up by reflection and cached.
     */
    @SuppressLint("DiscouragedPrivateApi")
    public static Context getApplication() {
        if (cachedApplication != null) {
            return cachedApplication;
        }

        Application application = null;
        try {
            // ActivityThread.currentApplication is tried first; a reflection error is logged and
            // leaves application null, so AppGlobals is tried next.
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            Method declareMethod = clazz.getDeclaredMethod("currentApplication");
            declareMethod.setAccessible(true);
            application = (Application) declareMethod.invoke(null);
        } catch (Exception e) {
            Log.e(TAG, "getCurApplication reflect ActivityThread exception : " + e.getMessage());
        }
        if (application != null) {
            cachedApplication = application;
            Log.i(TAG, "application from ActivityThread");
            return application;
        }

        try {
            Class<?> appGlobalClass = Class.forName("android.app.AppGlobals");
            Method getInitApplicationMethod = appGlobalClass.getDeclaredMethod("getInitialApplication");
            getInitApplicationMethod.setAccessible(true);
            application = (Application) getInitApplicationMethod.invoke(null);
        } catch (Exception e) {
            Log.e(TAG, "getCurApplication reflect AppGlobals exception : " + e.getMessage());
        }
        // Stored even when null; the null check at the top then retries both lookups on the next
        // call.
        cachedApplication = application;
        Log.i(TAG, "application from AppGlobals");
        return application;
    }

    /**
     * openUriStream
     */
    @Nullable
    public static InputStream openUriStream(Context context, Uri uri) throws FileNotFoundException {
        ContentResolver contentResolver = context.getContentResolver();
        // openInputStream throws FileNotFoundException when the provider cannot open the Uri and
        // may return null, hence @Nullable.
        return contentResolver.openInputStream(uri);
    }

    public static InputStream openStream(@NonNull Uri uri) throws FileNotFoundException {
        return openUriStream(getApplication(), uri);
    }

    public static String getFileName(@NonNull Uri uri) {
        String result = "";
        // Only content Uris are queried for a display name; other schemes go straight to the last
        // path segment.
        if ("content".equals(uri.getScheme())) {
            String[] projection = {OpenableColumns.DISPLAY_NAME};
            ContentResolver contentResolver = UriUtils.getApplication().getContentResolver();
            Cursor cursor = contentResolver.query(uri, projection, null, null, null);

            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                    result = cursor.getString(columnIndex);
                }
            } finally {
                // The finally block closes the cursor even when getColumnIndexOrThrow throws for a
                // missing column.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (TextUtils.isEmpty(result)) {
            result = uri.getLastPathSegment();
        }
        Log.i(TAG, "parseFileNameByUri:scheme = " + uri.getScheme() + " ,result = " + result);
        return result;
    }

    public static long getFileSize(Uri uri) {
        Context appContext = UriUtils.getApplication();
        // try-with-resources closes the descriptor; FileNotFoundException is an IOException, so a
        // Uri that cannot be opened also ends at -1.
        try (ParcelFileDescriptor pfd = appContext.getContentResolver().openFileDescriptor(uri, "r")) {
            if (pfd != null) {
                return pfd.getStatSize();
            }
        } catch (IOException e) {
            Log.i(TAG, "parseFileSizeByUri size failed " + e);
        }
        return -1;
    }

    public static String getMimeType(@NonNull Uri uri) {
        String result = "";
        if ("content".equals(uri.getScheme())) {
            result = UriUtils.getApplication().getContentResolver().getType(uri);
        } else {
            String lastPathSegment = uri.getLastPathSegment();
            if (!TextUtils.isEmpty(lastPathSegment)) {
                // The extension is the text after the last dot: report.pdf gives pdf, while a name
                // with no dot or ending in a dot leaves one part and skips the lookup.
                String[] params = lastPathSegment.split("\\.");
                if (params.length >= 2 && !TextUtils.isEmpty(params[params.length - 1])) {
                    result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(params[params.length - 1]);
                }
            }
        }
        Log.i(TAG, "parseMimeTypeByUri:scheme = " + uri.getScheme() + " ,mimeType = " + result);
        // A null from getType or MimeTypeMap becomes an empty string, so callers never receive
        // null.
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return "";
    }
}
