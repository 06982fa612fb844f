/*
 * Static holder that delegates sync queries and updates to a replaceable SyncSwitch. It starts as
 * DefaultSyncSwitch, so sync reads as enabled until setSyncController swaps it.
 */
package account.binding;

import android.content.Context;

public class SyncSwitchHolder {
    public static SyncSwitch controller = new DefaultSyncSwitch();

    public static boolean isSyncEnabled(Context context) {
        return controller.isSyncEnabled(context);
    }

    public static void setSyncEnabled(Context context, boolean isEnabled) {
        controller.setSyncEnabled(context, isEnabled);
    }

    public static void setSyncController(SyncSwitch controller) {
        SyncSwitchHolder.controller = controller;
    }
}
