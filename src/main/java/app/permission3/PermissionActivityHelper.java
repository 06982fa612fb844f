/*
 * Takes an activity in its constructor but keeps and uses nothing from it.
 */
package app.permission3;

import android.app.Activity;

public class PermissionActivityHelper {

    public PermissionActivityHelper(final Activity activity) {
    }
}
