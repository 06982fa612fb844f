/*
 * Asks the server which push channel this device should use, stores it through PushChannel, and
 * records in the job result when the next fetch is due. expectExecuteAfterMs reads that stored
 * time back from the previous result to decide when to run again. It only schedules the job for
 * unlock or auto-start events on international builds. A successful fetch saves an absolute
 * elapsed-realtime timestamp, and scheduling turns it back into a relative delay.
 */
package com.xiaomi.finddevice.v2.job.impl;

import android.content.Context;
import android.os.SystemClock;

import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.job.Job;
import com.xiaomi.finddevice.v2.job.JobExecuteConfig;
import com.xiaomi.finddevice.v2.job.JobExecuteReason;
import com.xiaomi.finddevice.v2.job.JobExecuteResult;
import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.finddevice.v2.net.SecurityManager;
import com.xiaomi.finddevice.v2.net.ServerProtocol;
import com.xiaomi.finddevice.v2.push.PushChannel;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import miui.cloud.common.XLogger;
import miui.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 国际版从服务器获取自己使用的push渠道
 */
public class FetchChannelJob extends Job {

    /**
     * Lower bound for the server-supplied refetch delay.
     */
    private static final long MIN_FETCH_CHANNEL_MILLIS = TimeUnit.MINUTES.toMillis(1);

    /**
     * Upper bound for the refetch delay, and the delay logged when the fetch fails.
     */
    private static final long MAX_FETCH_CHANNEL_MILLIS = TimeUnit.HOURS.toMillis(24);

    public FetchChannelJob() {
        super("FetchChannel", true);
    }

    @Override
    public long expectExecuteAfterMs(Context context,
                                     JobExecuteConfig nullableJobExecuteConfig,
                                     JobExecuteReason reason) {
        // Long.MAX_VALUE is kept for every other reason and for non-international builds.
        long expectExecuteAtEtms = Long.MAX_VALUE;

        switch (reason) {
            case DEVICE_USER_UNLOCKED:
            case AUTO_START:
                if (Build.IS_INTERNATIONAL_BUILD) {
                    if (nullableJobExecuteConfig == null) {
                        XLogger.loge("nullableConfig == null");
                        // With no earlier config there is no saved retry time, so the job runs at
                        // once.
                        expectExecuteAtEtms = 0;
                    } else {
                        HashMap<String, String> lastExecuteResult =
                                nullableJobExecuteConfig.lastExecuteResult;
                        if (lastExecuteResult == null) {
                            XLogger.loge("lastExecuteResult == null");
                            expectExecuteAtEtms = 0;
                        } else {
                            // The saved value is an absolute elapsedRealtime time, so subtracting
                            // the current clock gives the remaining delay. The default "-1" always
                            // gives a negative delay: at 10000 ms uptime it yields -10001, so the
                            // job is overdue.
                            expectExecuteAtEtms = Long.parseLong(lastExecuteResult
                                    .getOrDefault("next_retry_at_etms", "-1"))
                                    - SystemClock.elapsedRealtime();
                            XLogger.logi("expectExecuteAtEtms - SystemClock.elapsedRealtime();"
                                    + expectExecuteAtEtms);
                        }
                    }
                }
                break;
            default:
                break;
        }
        return expectExecuteAtEtms;
    }

    @Override
    public JobExecuteResult execute(Context context,
                                    JobExecuteConfig nullableJobExecuteConfig,
                                    JobExecuteReason reason) {
        String channel = null;
        long nextFetchDelay = MAX_FETCH_CHANNEL_MILLIS;

        // Stays FAILED unless every step in the try block completes.
        JobExecuteResult jobExecuteResult
                = new JobExecuteResult(JobExecuteResult.Result.FAILED, reason);

        ServerProtocol serverProtocol = ServerProtocol.obtain(context,
                DeviceTypeBasedFactory.getDeviceCredentialManager(context));
        try {

            JSONObject response = serverProtocol.getChannel();
            channel = response.getString("channel");
            // The server gives the delay in seconds as a string.
            String deInterval = response.getString("push-re-register-delay");
            nextFetchDelay = TimeUnit.SECONDS.toMillis(Long.parseLong(deInterval));
            // Any channel value other than these two leaves the stored channel unchanged.
            if ("FCM".equals(channel)) {
                PushChannel.set(context, PushChannel.Channel.FCM_PUSH);
            } else if ("MIPUSH".equals(channel)) {
                PushChannel.set(context, PushChannel.Channel.MI_PUSH);
            }

            // For example, 30 seconds becomes 30000 ms and is raised to 60000. 172800 seconds is
            // capped at 86400000 ms.
            nextFetchDelay = Math.min(Math.max(nextFetchDelay, MIN_FETCH_CHANNEL_MILLIS),
                    MAX_FETCH_CHANNEL_MILLIS);

            jobExecuteResult = new JobExecuteResult(JobExecuteResult.Result.SUCCESS, reason,
                    nextFetchDelay);

            // Saved as an absolute time so that expectExecuteAfterMs can subtract the clock at its
            // next call.
            jobExecuteResult.put("next_retry_at_etms",
                    String.valueOf(SystemClock.elapsedRealtime() + nextFetchDelay));

        } catch (IRequestManager.RequestPrepareException
                | IRequestManager.RequestException
                | IRequestManager.BadResponseException
                | InterruptedException
                | SecurityManager.NullDeviceCredentialException
                | IRequestManager.OperationFailedException
                | IOException
                | MTService.MTServiceNotAvailableException
                | JSONException e) {
            XLogger.log("Uploading failed. ", e);
        } finally {
            // The protocol object is released whether the request succeeded or threw.
            serverProtocol.release();
        }
        XLogger.log("SUCCESS nextFetchDelay" + nextFetchDelay + "Channel" + channel);
        return jobExecuteResult;
    }

}
