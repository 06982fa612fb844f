/*
 * On account change, find-device status change, boot or user unlock, clears the stored
 * cloud-control config and HashEidFcsnLocations data when no Xiaomi account is signed in. It then
 * refreshes the global Fcsn settings in every case.
 */
package com.xiaomi.finddevice.v2.job.impl;

import android.content.Context;

import com.xiaomi.finddevice.v2.data.CloudControlConfig;
import com.xiaomi.finddevice.v2.data.HashEidFcsnLocations;
import com.xiaomi.finddevice.v2.job.Job;
import com.xiaomi.finddevice.v2.job.JobExecuteConfig;
import com.xiaomi.finddevice.v2.job.JobExecuteReason;
import com.xiaomi.finddevice.v2.job.JobExecuteResult;
import com.xiaomi.finddevice.v2.utils.GlobalFcsnSettings;

import miui.accounts.ExtraAccountManager;

public class InitOrFinalizeJob extends Job {

    public InitOrFinalizeJob() {
        super("InitOrFinalize", false);
    }

    @Override
    public long expectExecuteAfterMs(Context context, JobExecuteConfig config, JobExecuteReason reason) {
        // Any reason other than these four waits indefinitely.
        if (reason != JobExecuteReason.XIAOMI_ACCOUNT_CHANGED && reason != JobExecuteReason.FIND_DEVICE_STATUS_CHANGED
                && reason != JobExecuteReason.DEVICE_BOOT_COMPLETED && reason != JobExecuteReason.DEVICE_USER_UNLOCKED) {
            return Long.MAX_VALUE;
        }
        return 0;
    }

    @Override
    public JobExecuteResult execute(Context context, JobExecuteConfig config, JobExecuteReason reason) {
        // Only the signed-out case clears stored data; with an account present, only the settings
        // update runs.
        if (ExtraAccountManager.getXiaomiAccount(context) == null) {
            CloudControlConfig.clear(context);
            HashEidFcsnLocations.clear(context);
        }
        GlobalFcsnSettings.updateFcsnConfig(context);

        // Always reports SUCCESS once the clears and the update return.
        return new JobExecuteResult(JobExecuteResult.Result.SUCCESS, reason);
    }
}
