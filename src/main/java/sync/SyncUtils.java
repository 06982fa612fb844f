/*
 * Queries the framework's sync status for an account and one or more authorities, and turns it
 * into last-success times, display text and sync counts. Each query calls
 * ContentResolver.getSyncStatus afresh, and a missing status reads as time 0 or count 0. The text
 * methods pass the chosen time to formatTime, which turns 0 into an empty string.
 */
package sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncStatusInfo;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class SyncUtils {

    public static long getLastSuccessTime(Context context, Account account,
            String authority) {
        long time = 0;
        SyncStatusInfo status = ContentResolver.getSyncStatus(account, authority);
        if (status != null) {
            time = status.lastSuccessTime;
        }

        return time;
    }

    /**
     * Keeps the largest lastSuccessTime across the authorities and skips any that have no status.
     * For example, times 500, none and 300 give 500, and an empty list gives 0.
     */
    public static long getLatestSuccessTime(Context context, Account account,
            List<String> authorities) {
        long time = 0;

        for (String authority : authorities) {
            SyncStatusInfo status = ContentResolver.getSyncStatus(account, authority);
            if (status == null) {
                continue;
            }
            if (status.lastSuccessTime > time) {
                time = status.lastSuccessTime;
            }
        }
        return time;
    }

    /**
     * Unlike AccountSyncStatus.formatTime, this blanks only an exact zero, so a negative time is
     * still formatted as a date and time.
     */
    public static String formatTime(Context context, long time) {
        String timeString = "";
        if (time != 0) {
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
            Date date = new Date(time);
            timeString = dateFormat.format(date) + " " + timeFormat.format(date);
        }
        return timeString;
    }

    public static String getLastSuccessText(Context context, Account account,
            String authority) {
        long time = getLastSuccessTime(context, account, authority);
        return formatTime(context, time);
    }

    public static String getLatestSuccessText(Context context, Account account,
            List<String> authorities) {
        long time = getLatestSuccessTime(context, account, authorities);
        return formatTime(context, time);
    }

    public static int getSyncCount(Account account, String authority) {
        int syncCount = 0;
        SyncStatusInfo status = ContentResolver.getSyncStatus(account, authority);
        if (status != null) {
            syncCount = SyncStatsHelper.getSyncCount(status);
        }

        return syncCount;
    }

    public static boolean isSyncCountAtMost(int atMost, Account account, String authority) {
        return getSyncCount(account, authority) <= atMost;
    }

    /**
     * Stops at the first authority whose count is at most the limit. An authority with no status
     * counts as 0, so it matches any limit of 0 or more. An empty list gives false.
     */
    public static boolean anySyncCountAtMost(int atMost, Account account,
            List<String> authorities) {
        for (String authority : authorities) {
            if (getSyncCount(account, authority) <= atMost) {
                return true;
            }
        }
        return false;
    }
}
