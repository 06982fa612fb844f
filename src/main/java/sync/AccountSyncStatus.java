/*
 * Wraps one account, one content authority and the framework's SyncStatusInfo for that pair, and
 * exposes the status fields through getters. Instances come from create, which returns null when
 * the account is null or the authority is empty, but it accepts a null status. Every getter except
 * getAccount and getAuthority reads through statusInfo. The sync count and elapsed time go one
 * level further into its totalStats, through SyncStatsHelper.
 */
package sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncStatusInfo;
import android.text.TextUtils;

import java.text.DateFormat;
import java.util.Date;

public class AccountSyncStatus {
    public Account account;
    public String authority;
    public SyncStatusInfo statusInfo;

    public AccountSyncStatus(Account account, String authority,
            SyncStatusInfo statusInfo) {
        this.account = account;
        this.authority = authority;
        this.statusInfo = statusInfo;
    }

    /**
     * Returns null instead of an instance when the account is null or the authority is null or
     * empty; statusInfo is passed through without a check.
     */
    public static AccountSyncStatus create(Account account,
            String authority, SyncStatusInfo statusInfo) {
        if (account == null || TextUtils.isEmpty(authority)) {
            return null;
        }
        return new AccountSyncStatus(account, authority, statusInfo);
    }

    /**
     * Gives an empty string for a time of zero or less. Otherwise it formats the same
     * epoch-millisecond value with the context's locale date format and time format, and joins the
     * two parts with a single space.
     */
    public static String formatTime(Context context, long time) {
        String timeString = "";
        if (time > 0) {
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
            Date date = new Date(time);
            timeString = dateFormat.format(date) + " " + timeFormat.format(date);
        }

        return timeString;
    }

    /**
     * Maps the last result message string to the framework's int error code. Needs statusInfo to
     * be non-null.
     */
    public int getErrorCode() {
        return ContentResolver.syncErrorStringToInt(statusInfo.lastFailureMesg);
    }

    public Account getAccount() {
        return account;
    }

    public String getAuthority() {
        return authority;
    }

    public long getLastFailureTime() {
        return statusInfo.lastFailureTime;
    }

    public String getLastResultMessage() {
        return statusInfo.lastFailureMesg;
    }

    public long getLastSuccessTime() {
        return statusInfo.lastSuccessTime;
    }

    /**
     * Goes through formatTime, so a lastSuccessTime of zero or less comes back as an empty string.
     */
    public String getLastSuccessText(Context context) {
        return formatTime(context, statusInfo.lastSuccessTime);
    }

    /**
     * Reads totalStats.numSyncs, so both statusInfo and its totalStats must be non-null.
     */
    public int getSyncCount() {
        return SyncStatsHelper.getSyncCount(statusInfo);
    }

    public long getTotalElapsedTime() {
        return SyncStatsHelper.getTotalElapsedTime(statusInfo);
    }

    public boolean isPending() {
        return statusInfo.pending;
    }

    @Override
    public String toString() {
        // Calls every status getter, so this needs a non-null statusInfo with a non-null
        // totalStats.
        StringBuilder str = new StringBuilder();
        str.append("Authority: ").append(authority).append(", ")
                .append("TotalElapsedTime: ").append(getTotalElapsedTime())
                .append(", ")
                .append("NumSyncs: ").append(getSyncCount())
                .append(", ")
                .append("LastSuccessTime: ").append(getLastSuccessTime())
                .append(", ")
                .append("LastFailureTime: ").append(getLastFailureTime())
                .append(", ")
                .append("Pending: ").append(isPending())
                .append(", ")
                .append("LastResultMessage: ").append(getLastResultMessage())
                .append(".");
        return str.toString();
    }
}
