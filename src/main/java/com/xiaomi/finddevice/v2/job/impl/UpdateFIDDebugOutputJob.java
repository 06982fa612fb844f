/*
 * Splits scheduling from work: expectExecuteAfterMs gates the job to a single reason, and execute
 * does one existence check and delete in the directory DumpFilePathUtil returns.
 */
package com.xiaomi.finddevice.v2.job.impl;

import android.content.Context;

import com.xiaomi.finddevice.common.log.DumpFilePathUtil;
import com.xiaomi.finddevice.v2.job.Job;
import com.xiaomi.finddevice.v2.job.JobExecuteConfig;
import com.xiaomi.finddevice.v2.job.JobExecuteReason;
import com.xiaomi.finddevice.v2.job.JobExecuteResult;

import java.io.File;

/**
 * This job removes the "did" debug file after the device has booted.
 */
public class UpdateFIDDebugOutputJob extends Job {

    public UpdateFIDDebugOutputJob() {
        super("UpdateFIDDebugOutput", false);
    }

    @Override
    public long expectExecuteAfterMs(Context context,
                                     JobExecuteConfig preExecConfig,
                                     JobExecuteReason why) {
        // Zero asks for immediate execution on DEVICE_BOOT_COMPLETED; every other reason gets
        // Long.MAX_VALUE, the largest delay a long can express.
        if (why == JobExecuteReason.DEVICE_BOOT_COMPLETED) {
            return 0;
        }
        return Long.MAX_VALUE;
    }

    @Override
    public JobExecuteResult execute(Context context, JobExecuteConfig preExecConfig, JobExecuteReason why) {
        File didFile = new File(DumpFilePathUtil.getDidFilePath(context), "did");
        if (didFile.exists()) {
            didFile.delete();
        }

        // SUCCESS is returned whether the file was absent or delete returned false, since that
        // boolean is not checked.
        return new JobExecuteResult(JobExecuteResult.Result.SUCCESS, why);
    }
}
