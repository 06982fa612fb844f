package com.xiaomi.finddevice.v2.job.impl;

import android.content.Context;
import android.os.SystemClock;

import com.xiaomi.finddevice.adapter.UserRunning;
import com.xiaomi.finddevice.v2.job.Job;
import com.xiaomi.finddevice.v2.job.JobExecuteConfig;
import com.xiaomi.finddevice.v2.job.JobExecuteReason;
import com.xiaomi.finddevice.v2.job.JobExecuteResult;
import com.xiaomi.finddevice.v2.push.PushChannel;

import miui.cloud.common.XLogger;

/**
 * Retries push registration while the user is unlocked and registration is not yet done, at most
 * MAX_RETRY_TIMES times.
 */
public class RegisterPushJob extends Job {
    private static final long MAX_RETRY_TIMES = 10;

    public RegisterPushJob() {
        super("RegisterPush", true);
    }

    @Override
    public long expectExecuteAfterMs(Context context, JobExecuteConfig config, JobExecuteReason reason) {
        if (!UserRunning.isUnlocked(context)) {
            XLogger.log("user locked, skip");
            return Long.MAX_VALUE;
        }
        PushChannel pushChannel = PushChannel.createPushManagerFromLocal(context);
        if (pushChannel.hasRegisterSuccess(context)) {
            XLogger.log("hasRegister skip this round");
            return Long.MAX_VALUE;
        }
        // A missing or unreadable count counts as zero.
        final long times = getRetryTimes(config);
        if (times >= MAX_RETRY_TIMES) {
            XLogger.logi(">= MAX_RETRY_TIMES");
            return Long.MAX_VALUE;
        }
        // Only unlock and auto start trigger an attempt; auto start waits for the stored expected
        // time.
        switch (reason) {
            case DEVICE_USER_UNLOCKED:
                return 0;
            case AUTO_START:
                try {
                    return Math.max(0, Long.parseLong(config.lastExecuteResult.get("expect_execute_at_etms")) - SystemClock.elapsedRealtime());
                } catch (Throwable e) {
                    return 0;
                }
            default:
                return Long.MAX_VALUE;
        }
    }

    @Override
    public JobExecuteResult execute(Context context, JobExecuteConfig config, JobExecuteReason reason) {
        PushChannel.update(context);
        // Back-off grows linearly: the n-th attempt records n times 5 minutes ahead, e.g. the
        // third at 15 minutes.
        long times = getRetryTimes(config) + 1;
        long expectExecuteAt = SystemClock.elapsedRealtime() + times * 5 * 60 * 1000;
        // Always FAILED, since registration is asynchronous; success is seen later through
        // hasRegisterSuccess.
        JobExecuteResult result = new JobExecuteResult(JobExecuteResult.Result.FAILED, reason);
        result.put("retry_times", String.valueOf(times));
        result.put("expect_execute_at_etms", String.valueOf(expectExecuteAt));
        XLogger.logi("register push and schedule next time check, ignore result");
        return result;
    }

    /**
     * Any failure, including a null config or map, yields zero.
     */
    private static int getRetryTimes(JobExecuteConfig config) {
        try {
            return Integer.parseInt(config.lastExecuteResult.get("retry_times"));
        } catch (Throwable e) {
            return 0;
        }
    }
}
