/*
 * Passes the support check for a context to DeviceCheck and adds nothing of its own.
 */
package app.cloud.util;

import android.content.Context;
import devicecheck.DeviceCheck;

public class CloudServiceCompatChecker {

    public static boolean isSupported(Context context) {
        return DeviceCheck.isSupported(context);
    }
}
