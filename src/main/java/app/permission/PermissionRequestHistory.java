/*
 * Records whether each permission has been asked for, in a preference store named
 * permission_request_history. markRequested writes true under the permission's name, and
 * isRequested reads that value. isBlocked combines the stored flag with the platform's rationale
 * check, so it can return true only after markRequested has run for that permission.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;

import util.common.PreferenceStore;
import app.permission2.PermissionUtils;

public class PermissionRequestHistory {

    public static final String PREF_NAME = "permission_request_history";

    public static boolean isRequested(final Context context, final String permission) {
        final PreferenceStore pref = new PreferenceStore(context, PREF_NAME);
        // A permission that was never marked reads as false.
        return pref.getBoolean(permission, false);
    }

    // Requested before and no rationale is to be shown any more.
    public static boolean isBlocked(final Activity context, final String permission) {
        if (isRequested(context, permission) && !PermissionUtils.shouldShowRequestPermissionRationale(context, permission)) {
            return true;
        }
        return false;
    }

    public static void markRequested(final Context context, final String permission) {
        final PreferenceStore pref = new PreferenceStore(context, PREF_NAME);
        // Marking the same permission more than once just writes true again.
        pref.putBoolean(permission, true);
    }

}
