/*
 * Counts SMS, MMS and RMS messages for one account as synced, dirty or unsynced totals,
 * implementing the counts SyncInfoProvider asks for. Each public count first checks that the
 * device can send SMS and that an account exists, and returns 0 if either check fails. It then
 * adds up per-table results from helper methods, each of which builds a SQL selection and passes
 * it to the inherited queryCount. Every selection filters on the SIM column picked by
 * getSimColumn, on the account and on block_type<=1. Rows with sync_state 0 or 1 count as dirty
 * and rows with sync_state 2 as synced, and a -1 from any helper is returned in place of a partial
 * sum.
 */
package sync.info;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import device.DeviceFeatures;
import brivator.BrivaTorSyncUtils;
import miui.accounts.ExtraAccountManager;
import telephony.SimIndexResolver;
import telephony.SimManager;
import sync.SyncInfoProvider;

public final class MmsSyncInfoProvider extends SyncInfoProvider {
    public static final String TAG = "MmsSyncInfoProvider";
    public static final String SIM_ID_COLUMN = "sim_id";
    public static final String SUB_ID_COLUMN = "sub_id";
    /**
     * Authority checked both for automatic sync and for per-SIM sync in getUnsyncedCount.
     */
    public static final String SMS_SYNC_AUTHORITY = "sms";

    /**
     * All three URIs carry the same privacy_flag=2 query parameter; MMS and SMS use the provider
     * roots while RMS is read from its rms_log table.
     */
    public final Uri mmsUri = Uri.parse("content://mms").buildUpon()
            .appendQueryParameter("privacy_flag", "2").build();
    public final Uri rmsUri = Uri.parse("content://rms/rms_log").buildUpon()
            .appendQueryParameter("privacy_flag", "2").build();
    public final Uri smsUri = Uri.parse("content://sms").buildUpon()
            .appendQueryParameter("privacy_flag", "2").build();
    /**
     * Sentinel SIM value: the all-SIM selections keep only rows whose SIM column is not -1, so
     * they begin with "sim_id!=-1" or "sub_id!=-1".
     */
    public final int invalidId = -1;

    /**
     * Column that holds the SIM identifier on this device.
     */
    public static final String getSimColumn() {
        return DeviceFeatures.isSimIdSupported() ? SIM_ID_COLUMN : SUB_ID_COLUMN;
    }

    /**
     * Messages are counted only on a device that can send SMS.
     */
    public boolean isSyncEnabled(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.isSmsCapable();
    }

    /**
     * Runs all three synced queries before checking any result; for example 5 SMS, 2 MMS and 1 RMS
     * give 8, while a -1 from any one of them gives -1.
     */
    @Override
    public int getSyncedCount(Context context) {
        if (!isSyncEnabled(context)) {
            return 0;
        }

        // The account name is spliced into every selection as the value compared against the
        // account column.
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
        if (xiaomiAccount == null) {
            if (isDebug()) {
                Log.d(TAG, "no xiaomi account when getSyncedCount");
            }
            return 0;
        }

        int smsCount = getSyncedSmsCount(xiaomiAccount, context);
        int mmsCount = getSyncedMmsCount(xiaomiAccount, context);
        int rmsCount = getSyncedRmsCount(xiaomiAccount, context);
        if (smsCount == -1 || mmsCount == -1 || rmsCount == -1) {
            return -1;
        }
        return smsCount + mmsCount + rmsCount;
    }

    /**
     * Unlike getSyncedCount, stops at the first -1, so later queries are skipped. The RMS part
     * passes lessCount true, so it counts only dirty RMS rows that are deleted with a non-null
     * source or have rms_message_type 0.
     */
    @Override
    public int getDirtyCount(Context context) {
        if (!isSyncEnabled(context)) {
            return 0;
        }

        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            if (isDebug()) {
                Log.d(TAG, "no xiaomi account when getUnsyncedCount");
            }
            return 0;
        }

        int smsDirtyCount = getDirtySmsCount(account, context);
        if (smsDirtyCount == -1) {
            return -1;
        }
        int mmsDirtyCount = getDirtyMmsCount(account, context);
        if (mmsDirtyCount == -1) {
            return -1;
        }
        int rmsDirtyCount = getDirtyRmsCount(account, context, true);
        if (rmsDirtyCount == -1) {
            return -1;
        }
        return smsDirtyCount + mmsDirtyCount + rmsDirtyCount;
    }

    @Override
    public int getUnsyncedCount(Context context) {
        if (!isSyncEnabled(context)) {
            return 0;
        }

        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            if (isDebug()) {
                Log.d(TAG, "no xiaomi account when getUnsyncedCount");
            }
            return 0;
        }
        // Returns 0 rather than a count when automatic sync for the "sms" authority is off for
        // this account.
        if (!ContentResolver.getSyncAutomatically(account, SMS_SYNC_AUTHORITY)) {
            if (isDebug()) {
                Log.d(TAG, "can not sync and no need count");
            }
            return 0;
        }

        int smsCount = 0;
        int mmsCount = 0;
        int rmsCount = 0;
        // With more than one slot, only slots for which BrivaTorSyncUtils.isSyncForSimEnabled
        // returns true add to the totals, each queried by its subscription id; for example, with
        // two slots and only slot 1 enabled, just slot 1's SMS, MMS and RMS counts are summed. A
        // single-slot device uses the all-SIM queries instead, and its RMS count skips the
        // lessCount filter used by getDirtyCount.
        int simCount = SimManager.getInstance().getPhoneCount();
        if (simCount > 1) {
            ContentResolver cr = context.getContentResolver();
            for (int index = 0; index < simCount; index ++) {
                if (BrivaTorSyncUtils.isSyncForSimEnabled(cr, index, account, SMS_SYNC_AUTHORITY)) {
                    int partialSms = getDirtySmsCountForSim(account, context, index);
                    // Any -1 returns at once and discards the counts already added for earlier
                    // slots.
                    if(partialSms == -1){
                        return -1;
                    }
                    smsCount += partialSms;
                    int partialMms = getDirtyMmsCountForSim(account, context, index);
                    if(partialMms == -1){
                        return -1;
                    }
                    mmsCount += partialMms;
                    int partialRms = getDirtyRmsCountForSim(account, context, index);
                    if(partialRms == -1){
                        return -1;
                    }
                    rmsCount += partialRms;
                }
            }
        } else {
            smsCount = getDirtySmsCount(account, context);
            if (smsCount == -1) {
                return -1;
            }
            mmsCount = getDirtyMmsCount(account, context);
            if (mmsCount == -1) {
                return -1;
            }
            rmsCount = getDirtyRmsCountUnfiltered(account, context);
            if (rmsCount == -1) {
                return -1;
            }
        }

        return smsCount + mmsCount + rmsCount;
    }

    /**
     * Counts every MMS row for the account at any sync_state, and rows with a NULL account also
     * match; with sim_id chosen and an account named a, the selection reads "sim_id!=-1 AND
     * (account IS NULL OR account=a) AND block_type<=1".
     */
    public final int countAllMms(Account account, Context context) {
        String selection = getSimColumn() + "!=" + invalidId + " AND (account IS NULL OR account=" + account.name + ") AND block_type<=1";
        return queryCount(context, mmsUri, "count(_id)", selection, null);
    }

    /**
     * Dirty means sync_state 0 or 1, on rows that belong to this account or have no account.
     */
    public final int getDirtyMmsCount(Account account, Context context) {
        String selection = getSimColumn() + "!=" + invalidId + " AND (account IS NULL OR account=" + account.name
                + ") AND block_type<=1 AND sync_state IN (0, 1)";
        int mmsCount = queryCount(context, mmsUri, "count(_id)", selection, null);
        if (isDebug()) {
            Log.d(TAG, "getDirtyMmsCount mms count = " + mmsCount);
        }
        return mmsCount;
    }

    /**
     * Per-slot variant: the slot index is mapped to a subscription id and the SIM column must
     * equal it, so the -1 exclusion is not needed; the debug log prints that id, not the slot
     * index.
     */
    public final int getDirtyMmsCountForSim(Account account, Context context, int index) {
        int simId = SimIndexResolver.getInstance().getSubscriptionIdForSlot(index);
        String selection = getSimColumn() + "=" + simId + " AND (account IS NULL OR account=" + account.name
                + ") AND block_type<=1 AND sync_state IN (0, 1)";
        int mmsCount = queryCount(context, mmsUri, "count(_id)", selection, null);
        if (isDebug()) {
            Log.d(TAG, "Sim index:"+simId+" getDirtyMmsCount mms count = " + mmsCount);
        }
        return mmsCount;
    }

    /**
     * Synced rows need sync_state 2 and an account equal to this account's name; unlike the dirty
     * queries, a NULL account never matches.
     */
    public final int getSyncedMmsCount(Account account, Context context) {
        String selection = getSimColumn() + "!=" + invalidId + " AND account=" + account.name
                + " AND block_type<=1 AND sync_state IN (2)";
        int mmsCount = queryCount(context, mmsUri, "count(_id)", selection, null);
        if (isDebug()) {
            Log.d(TAG, "getSyncedMmsCount mms count = " + mmsCount);
        }
        return mmsCount;
    }

    /**
     * Dirty RMS count without the lessCount clause, as used by getUnsyncedCount on single-slot
     * devices.
     */
    public final int getDirtyRmsCountUnfiltered(Account account, Context context) {
        return getDirtyRmsCount(account, context, false);
    }

    /**
     * Same per-slot selection as getDirtyMmsCountForSim, run against rms_log.
     */
    public final int getDirtyRmsCountForSim(Account account, Context context, int index) {
        int simId = SimIndexResolver.getInstance().getSubscriptionIdForSlot(index);
        String selection = getSimColumn() + "=" + simId + " AND (account IS NULL OR account=" + account.name
                + ") AND block_type<=1 AND sync_state IN (0, 1)";
        int rmsCount = queryCount(context, rmsUri, "count(_id)", selection, null);
        if (isDebug()) {
            Log.d(TAG, "Sim index:"+simId+" getDirtyRmsCount rms count = " + rmsCount);
        }
        return rmsCount;
    }

    /**
     * When lessCount is true, the appended clause is joined with AND, so for the same data the
     * result is never larger than with lessCount false.
     */
    public final int getDirtyRmsCount(Account account, Context context, boolean lessCount) {
        String selection = getSimColumn() + "!=" + invalidId + " AND (account IS NULL OR account=" + account.name
                + ") AND block_type<=1 AND sync_state IN (0, 1)";
        if (lessCount) {
            selection = selection + " AND ((deleted=1 AND source IS NOT NULL) OR (rms_message_type=0))";
        }
        int rmsCount = queryCount(context, rmsUri, "count(_id)", selection, null);
        if (isDebug()) {
            Log.d(TAG, "getDirtyRmsCount rms count = " + rmsCount);
        }
        return rmsCount;
    }

    /**
     * Same synced selection as getSyncedMmsCount, run against rms_log.
     */
    public final int getSyncedRmsCount(Account account, Context context) {
        String selection = getSimColumn() + "!=" + invalidId + " AND account=" + account.name
                + " AND block_type<=1 AND sync_state IN (2)";
        int rmsCount = queryCount(context, rmsUri, "count(_id)", selection, null);
        if (isDebug()) {
            Log.d(TAG, "getSyncedRmsCount rms count = " + rmsCount);
        }
        return rmsCount;
    }

    /**
     * Counts every SMS row for the account or with no account, at any sync_state.
     */
    public final int countAllSms(Account account, Context context) {
        String selection = getSimColumn() + "!=" + invalidId + " AND (account IS NULL OR account=" + account.name
                + ") AND block_type<=1";
        return queryCount(context, smsUri, "count(_id)", selection, null);
    }

    public final int getDirtySmsCount(Account account, Context context) {
        String selection = getSimColumn() + "!=" + invalidId + " AND (account IS NULL OR account=" + account.name
                + ") AND block_type<=1 AND sync_state IN (0, 1)";
        int smsCount = queryCount(context, smsUri, "count(_id)", selection, null);
        if (isDebug()) {
            Log.d(TAG, "getDirtySmsCount sms count = " + smsCount);
        }
        return smsCount;
    }

    /**
     * Per-slot SMS count, matching the SIM column against the slot's subscription id.
     */
    public final int getDirtySmsCountForSim(Account account, Context context, int index) {
        int simId = SimIndexResolver.getInstance().getSubscriptionIdForSlot(index);
        String selection = getSimColumn() + "=" + simId + " AND (account IS NULL OR account=" + account.name
                + ") AND block_type<=1 AND sync_state IN (0, 1)";
        int smsCount = queryCount(context, smsUri, "count(_id)", selection,null);
        if (isDebug()) {
            Log.d(TAG, "Sim id:"+simId+" getDirtySmsCount sms count = " + smsCount);
        }
        return smsCount;
    }

    /**
     * Synced SMS rows need sync_state 2 and an exact account match.
     */
    public final int getSyncedSmsCount(Account account, Context context) {
        String selection = getSimColumn()+ "!="+ invalidId+ " AND account="
                + account.name + " AND block_type<=1 AND sync_state IN (2)";
        int smsCount = queryCount(context, smsUri, "count(_id)", selection,null);
        if (isDebug()) {
            Log.d(TAG, "getSyncedSmsCount sms count = " + smsCount);
        }
        return smsCount;
    }
}
