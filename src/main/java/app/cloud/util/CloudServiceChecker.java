/*
 * Passes the cloud service support check for a context straight to CloudServiceSupport, adding no
 * logic.
 */
package app.cloud.util;

import android.content.Context;
import servicecheck.CloudServiceSupport;

public class CloudServiceChecker {

    public static boolean isSupported(Context context) {
        return CloudServiceSupport.isSupported(context);
    }
}
