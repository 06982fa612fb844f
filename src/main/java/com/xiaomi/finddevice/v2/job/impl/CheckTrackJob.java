/*
 * Calls the find-device track check once: it runs at once while no successful run is recorded (no
 * config, or -1) and is never scheduled after that.
 */
package com.xiaomi.finddevice.v2.job.impl;

import android.content.Context;

import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.job.Job;
import com.xiaomi.finddevice.v2.job.JobExecuteConfig;
import com.xiaomi.finddevice.v2.job.JobExecuteReason;
import com.xiaomi.finddevice.v2.job.JobExecuteResult;

public class CheckTrackJob extends Job {
    public CheckTrackJob() {
        super("CheckTrack", true);
    }

    @Override
    public long expectExecuteAfterMs(Context context, JobExecuteConfig config, JobExecuteReason reason) {
        if (config == null || config.lastExecuteSuccessEtms == -1L) {
            return 0;
        }
        return Long.MAX_VALUE;
    }

    @Override
    public JobExecuteResult execute(Context context, JobExecuteConfig config, JobExecuteReason reason) {
        // SUCCESS is reported whenever checkTrack returns without throwing; nothing from the check
        // itself is stored in the result.
        FindDeviceStatusManagerInternal.get(context).checkTrack(context);
        return new JobExecuteResult(JobExecuteResult.Result.SUCCESS, reason);
    }
}
