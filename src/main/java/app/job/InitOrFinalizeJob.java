/*
 * Keeps local find-device data in line with the account state. When the account lookup returns
 * null, the cached cloud control config and the hashed location records are cleared. The broadcast
 * settings are then resynced whether or not an account exists, and the job always reports success.
 */
package app.job;

import android.accounts.Account;
import android.content.Context;

import app.bluetooth.OfflineFindSettings;

import com.xiaomi.finddevice.v2.data.CloudControlConfig;
import com.xiaomi.finddevice.v2.data.HashEidFcsnLocations;
import com.xiaomi.finddevice.v2.job.JobResult;

import job.Job;
import job.JobEvent;
import job.JobRecord;

import miui.accounts.ExtraAccountManager;

public class InitOrFinalizeJob extends Job {

    public InitOrFinalizeJob() {
        super("InitOrFinalize", false);
    }

    @Override
    public JobResult execute(Context context, JobRecord lastExecuteRecord, JobEvent event) {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        // A null account is treated as a logout, so both stores are wiped before the broadcast
        // settings sync runs.
        if (account == null) {
            // logout, clean up first
            CloudControlConfig.clear(context);
            HashEidFcsnLocations.clear(context);
        }

        OfflineFindSettings.syncBroadcastSettings(context);
        return new JobResult(JobResult.ResultStatus.SUCCESS, event);
    }

    @Override
    public long getDelayMillis(Context context, JobRecord lastExecuteRecord, JobEvent event) {
        // Only these four events run the job at once; any other event, such as a SIM change, gets
        // Long.MAX_VALUE and is declined.
        if (event != JobEvent.XIAOMI_ACCOUNT_CHANGED && event != JobEvent.FIND_DEVICE_STATUS_CHANGED
                && event != JobEvent.DEVICE_BOOT_COMPLETED && event != JobEvent.DEVICE_USER_UNLOCKED) {
            return Long.MAX_VALUE;
        }
        return 0;
    }
}
