/*
 * Maps the sync manager's state info to a small integer code, returning STATE_UNKNOWN when there
 * is no manager or no info.
 */
package brivator;

import android.content.Context;

import syncsettings.AccountSyncManager;

public class SyncStatusHelper {
    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_NONE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_FAILED = 3;

    public static int getSyncStatus(Context context) {
        AccountSyncManager manager = AccountSyncManager.getInstance(context);
        if (manager == null)
            return STATE_UNKNOWN;

        AccountSyncManager.SyncStateInfo info = manager.getSyncStateInfo();
        if (info == null)
            return STATE_UNKNOWN;

        int state = STATE_NONE;
        // Checks run in priority order, failed over paused over active, and when none holds the
        // result is STATE_NONE.
        if (info.isFailed()) {
            return STATE_FAILED;
        } else if (info.isPaused()) {
            return STATE_PAUSED;
        } else if (info.isActive()) {
            return STATE_ACTIVE;
        }

        return state;
    }
}
