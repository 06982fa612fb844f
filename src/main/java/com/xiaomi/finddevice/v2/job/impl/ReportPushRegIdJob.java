/*
 * Reports the push registration id to the server when the device is unlocked, when the find-device
 * status changes or when the id changes, and only while find-device is open.
 */
package com.xiaomi.finddevice.v2.job.impl;

import android.content.Context;

import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.job.Job;
import com.xiaomi.finddevice.v2.job.JobExecuteConfig;
import com.xiaomi.finddevice.v2.job.JobExecuteReason;
import com.xiaomi.finddevice.v2.job.JobExecuteResult;
import com.xiaomi.finddevice.v2.push.PushChannel;

import miui.cloud.common.XLogger;

public class ReportPushRegIdJob extends Job {

    public ReportPushRegIdJob() {
        super("ReportPushRegId", true);
    }

    @Override
    public long expectExecuteAfterMs(Context context, JobExecuteConfig args, JobExecuteReason reason) {

        // This is checked before the reason, so while find-device is closed every reason gets
        // Long.MAX_VALUE.
        if (!FindDeviceStatusManagerInternal.get(context).isOpen()) {
            XLogger.logi("fd not open, skip");
            return Long.MAX_VALUE;
        }

        switch (reason) {
            case DEVICE_USER_UNLOCKED:
            case FIND_DEVICE_STATUS_CHANGED:
            case PUSH_REG_ID_CHANGED:
                return 0;
            default:
                return Long.MAX_VALUE;
        }
    }

    @Override
    public JobExecuteResult execute(Context context, JobExecuteConfig config, JobExecuteReason reason) {
        PushChannel channel = PushChannel.createPushManagerFromLocal(context);
        // The boolean from reportRegId alone decides between SUCCESS and FAILED, and no extra
        // values are put into the result.
        boolean success = channel.reportRegId(context);
        JobExecuteResult.Result result = success
                ? JobExecuteResult.Result.SUCCESS
                : JobExecuteResult.Result.FAILED;
        JobExecuteResult r = new JobExecuteResult(result, reason);
        XLogger.log("Succeed to upload RegId. ");
        return r;
    }
}
