/*
 * Decides whether to show a sync alert for an authority, launches the alert, and records its
 * timing through AlertTimeStore. shouldShowSyncAlert checks the stored alert time first, then the
 * account's automatic sync settings, then the checker's sync state. notifySyncAlert starts the
 * alert activity and then advances the stored time.
 */
package brivator;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import syncsettings.SyncSettingChecker;
import app.sync2.SyncSettingException;
import miui.accounts.ExtraAccountManager;

public class SyncAlertHelper {
    public static final long SECOND_MS = 1000;
    public static final long MINUTE_MS = 60 * SECOND_MS;
    public static final long HOUR_MS = 60 * MINUTE_MS;
    public static final long DAY_MS = 24 * HOUR_MS;
    public static final long WEEK_MS = 7 * DAY_MS;
    public static final long TWO_WEEKS_MS = 2 * WEEK_MS;

    public static void notifySyncAlert(Context context, String authority) {
        launchSyncAlertActivity(context, authority);
        // The first notification stores the current time, and the next stores TIME_INVALID, which
        // makes shouldShowSyncAlert return false from then on.
        AlertTimeStore.refreshLastAlertTime(context, authority);
    }

    /*
     * return: true unless the checker reports state 0; a checker error counts as -1
     */
    public static boolean isSyncStateOn(Context context, String authority) {
        int syncState;
        try {
            syncState = SyncSettingChecker.getSyncState(context, authority);
        } catch(SyncSettingException e){
            e.printStackTrace();
            syncState = -1;
        }
        // Only an explicit state of 0 counts as off; an exception maps to -1 and so reads as on.
        return syncState != 0;
    }

    /*
     * return: never alert within 14 days
     */
    public static boolean shouldShowSyncAlert(Context context, String authority) {
        // A stored TIME_INVALID or an alert within 14 days stops here; e.g. with nothing stored
        // lastTime is 0, so now minus 0 exceeds TWO_WEEKS_MS and the checks continue.
        if (AlertTimeStore.isAlertDue(TWO_WEEKS_MS, context, authority)) return false;

        Account account = ExtraAccountManager.getXiaomiAccount(context);
        boolean globalSyncState = isAutoSyncOn(account, authority);
        // With an account and both master and per-authority auto sync on, TIME_INVALID is stored
        // so later calls stop at the first check.
        if (account != null && globalSyncState) {
            AlertTimeStore.setLastAlertTime(context, authority, AlertTimeStore.TIME_INVALID);
            return false;
        }

        if (!isSyncStateOn(context, authority)) {
            return false;
        }
        return true;
    }

    /*
     * return: true when global sync state is open
     */
    public static boolean isAutoSyncOn(Account account, String authority) {
        boolean masterSync = SyncAutoVersion.isMasterSyncEnabled();
        boolean autoSync = ContentResolver.getSyncAutomatically(account, authority);
        return masterSync && autoSync;
    }

    public static void refreshLastAlertTime(Context context, String authority) {
        AlertTimeStore.refreshLastAlertTime(context, authority);
    }

    public static void launchSyncAlertActivity(Context context, String authority) {
        Intent intent = new Intent("action_sync_alert");
        intent.setPackage("com.miui.cloudservice");
        context.startActivity(intent);
    }
}
