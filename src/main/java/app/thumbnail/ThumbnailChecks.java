/*
 * Both checks return true only when DeviceCheck reports the device as supported, and false
 * otherwise.
 */
package app.thumbnail;

import android.content.Context;

import devicecheck.DeviceCheck;

public class ThumbnailChecks {

    public static boolean isUploadEnabled(Context context) {
        if (!DeviceCheck.isSupported(context)) {
            return false;
        }
        return true;
    }

    public static boolean isUploadAllowed(Context context) {
        if (!DeviceCheck.isSupported(context)) {
            return false;
        }

        return true;
    }
}
