package sync.info;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.CallLog;
import android.util.Log;

import sync.SyncInfoProvider;
import device.DeviceFeatures;
import brivator.BrivaTorSyncUtils;
import miui.accounts.ExtraAccountManager;
import telephony.SimIndexResolver;
import telephony.SimManager;

/**
 * Data provider of statistics information of "call" module.
 */
public final class CallLogSyncInfoProvider extends SyncInfoProvider {

    /**
     * Tag of this class.
     */
    public static final String TAG = "CalllogSyncInfoProvider";

    /**
     * Call log sync authority.
     */
    public static final String CALL_LOG_TABLE = "call_log";

    /**
     * Call type constants used to filter out voice calls.
     */
    public static final String CALL_TYPES = "(1,2,3,4,10)";

    /**
     * Selection key that used to filter out voice calls.
     */
    public static final String VOICE_CALLS_FILTER = "(type"
            + " IN " + CALL_TYPES + ") AND number!=''";

    /**
     * Selection key that used to filter out voice calls that not synced yet.
     */
    public static final String DIRTY_CALLS_FILTER = "(type"
            + " IN " + CALL_TYPES + ")"
            + " AND number!=''"
            + " AND (source_id IS NULL"
            + " AND mark_deleted=0"
            + " OR source_id IS NOT NULL"
            + " AND mark_deleted=1)";

    /**
     * Selection key that used to filter out voice calls that synced already.
     */
    public static final String SYNCED_CALLS_FILTER = "(type"
            + " IN " + CALL_TYPES + ")"
            + " AND number!=''"
            + " AND mark_deleted=0"
            + " AND source_id IS NOT NULL";

    /**
     * -1 means the module does not apply on this device, unlike 0, which means there is no
     * account.
     */
    @Override
    public int getSyncedCount(Context context) {
        // no voice feature on this device
        if (!hasVoiceFeature(context)) {
            Log.d(TAG, "getSyncedCount(): no voice feature");
            return -1;
        }
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
        if (xiaomiAccount == null) {
            if (isLoggable()) {
                Log.d(TAG, "getSyncedCount(): no xiaomi account");
            }
            return 0;
        }

        // The account is only checked for presence; the query counts all matching calls, not one
        // account's rows.
        int count = queryCount(context, CallLog.Calls.CONTENT_URI, SYNCED_CALLS_FILTER, null);
        if (isLoggable()) {
            Log.d(TAG, "getSyncedCount(): count=" + count);
        }
        return count;
    }

    @Override
    public int getWifiOnlyUnsyncedCount(Context context) {
        // no wifi-only sync data
        return 0;
    }

    /**
     * The order of checks is voice feature, then account, then the auto-sync switch; each one
     * short-circuits.
     */
    @Override
    public int getUnsyncedCount(Context context) {
        if (!hasVoiceFeature(context)) {
            Log.d(TAG, "getUnsyncedCount(): no voice feature");
            return -1;
        }

        // get account information
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
        if (xiaomiAccount == null) {
            if (isLoggable()) {
                Log.d(TAG, "no xiaomi account when getUnsyncedCount");
            }
            return 0;
        }
        // count only when call log sync is enabled
        if (!ContentResolver.getSyncAutomatically(xiaomiAccount, CALL_LOG_TABLE)) {
            if (isLoggable()) {
                Log.d(TAG, "can not sync and no need count");
            }
            return 0;
        }

        int count = 0;
        int siCount = SimManager.getInstance().getPhoneCount();
        // With several slots, only slots whose sync is enabled are counted, and one failed slot
        // makes the whole result -1.
        if (siCount > 1) {
            for (int i = 0; i < siCount; i++) {
                if (BrivaTorSyncUtils.isSyncForSimEnabled(context.getContentResolver(), i,
                        xiaomiAccount, CALL_LOG_TABLE)) {
                    int res = countUnsyncedCallsForSim(context, i);
                    if (res == -1) {
                        return -1;
                    }
                    count += res;
                }
            }
        } else {
            // With one slot or none, all dirty calls are counted without a sim filter.
            count = countUnsyncedCalls(context);
            if (count == -1) {
                return -1;
            }
        }

        if (isLoggable()) {
            Log.d(TAG, "getUnsyncedCount(): count=" + count);
        }
        return count;
    }

    /**
     * Calculate the record count of unsynced voice call logs.
     *
     * @param context Android's context
     * @return Count of unsynced voice call logs. -1 will be
     * returned if failed to get count.
     */
    public final int countUnsyncedCalls(Context context) {
        return queryCount(context, CallLog.Calls.CONTENT_URI, DIRTY_CALLS_FILTER, null);
    }

    /**
     * Calculate the record count of unsynced voice call logs for specified sim card.
     *
     * @param context Android's context
     * @param slotId  ID of the sim card which we want to statistic.
     * @return Count of unsynced voice call logs. -1 will be
     * returned if failed to get count.
     */
    public final int countUnsyncedCallsForSim(Context context, int slotId) {
        // The sim column name depends on the device, and the slot is mapped to a sim id before the
        // query.
        String simKey = DeviceFeatures.isSimIdSupported() ? "simid" : "subscription_id";
        int siId = SimIndexResolver.getInstance().getSubscriptionIdForSlot(slotId);
        // The sim condition is ANDed before the filter, which opens with its own parentheses, so
        // precedence holds.
        return queryCount(context, CallLog.Calls.CONTENT_URI,
                simKey + "=?" + " AND " + DIRTY_CALLS_FILTER, new String[]{String.valueOf(siId)});
    }
}
