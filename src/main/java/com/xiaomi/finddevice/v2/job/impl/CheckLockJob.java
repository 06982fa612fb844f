/*
 * Runs the find-device lock check: at once on boot, unlock, account change or provisioning, and
 * otherwise about once an hour after its last success.
 */
package com.xiaomi.finddevice.v2.job.impl;

import android.content.Context;
import android.os.SystemClock;

import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.job.Job;
import com.xiaomi.finddevice.v2.job.JobExecuteConfig;
import com.xiaomi.finddevice.v2.job.JobExecuteReason;
import com.xiaomi.finddevice.v2.job.JobExecuteResult;

public class CheckLockJob extends Job {
    public CheckLockJob() {
        super("CheckLock", false);
    }

    @Override
    public long expectExecuteAfterMs(Context context, JobExecuteConfig config, JobExecuteReason reason) {
        switch (reason) {
            case DEVICE_BOOT_COMPLETED:
            case DEVICE_USER_UNLOCKED:
            case XIAOMI_ACCOUNT_CHANGED:
            case PROVISION_COMPLETED:
                return 0;
            default:
                // Without config or a recorded success there is no baseline, so the check runs at
                // once.
                if (config == null) {
                    return 0;
                }
                // -1 means the job has never succeeded before
                if (config.lastExecuteSuccessEtms == -1L) {
                    return 0;
                }
                final long periodInMs = 60 * 60 * 1000;
                // Remaining time in the one-hour period since the last success. For example, 45
                // minutes elapsed leaves 15 minutes; once more than an hour has passed the value
                // is negative.
                return (periodInMs) - (SystemClock.elapsedRealtime() - config.lastExecuteSuccessEtms);
        }
    }

    @Override
    public JobExecuteResult execute(Context context, JobExecuteConfig config, JobExecuteReason reason) {
        FindDeviceStatusManagerInternal.get(context).checkLock(context);
        return new JobExecuteResult(JobExecuteResult.Result.SUCCESS, reason);
    }
}
