package app.cloud.util;

import android.text.TextUtils;

import java.net.URLConnection;

/**
 * File name helpers for uploads: the extension of a name, and a MIME type guessed from the name
 * when the platform's extension table has none.
 */
public class MimeUtils {

    /**
     * The part after the last dot, in lower case; "" when the name has no dot or ends with one.
     */
    public static String getFileExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(dot + 1).toLowerCase();
    }

    /**
     * Null when the name gives no known type.
     */
    public static String getMimeTypeFromName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        return URLConnection.guessContentTypeFromName(fileName);
    }
}
