/*
 * Fixed sync mode numbers and an interval ceiling, plus a lookup that builds an AccountSyncStatus
 * from the framework's current status for one account and authority.
 */
package sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncStatusInfo;

public class SyncConstants {

    public static int getSyncModeManual() {
        return 2;
    }

    public static int getSyncModeAuto() {
        return 8;
    }

    public static int getSyncModeRetry() {
        return 3;
    }

    public static int getSyncModePeriodic() {
        return 4;
    }

    public static int getSyncModeDefault() {
        return 1;
    }

    public static int getSyncIntervalMax() {
        return Integer.MAX_VALUE;
    }

    /**
     * Returns null when the framework has no status, and also when create rejects a null account
     * or an empty authority.
     */
    public static AccountSyncStatus getSyncStatusEntry(Account account,
            String authority) {

        SyncStatusInfo status = ContentResolver.getSyncStatus(account, authority);
        if (status == null) {
            return null;
        }

        return AccountSyncStatus.create(account, authority, status);
    }

}
