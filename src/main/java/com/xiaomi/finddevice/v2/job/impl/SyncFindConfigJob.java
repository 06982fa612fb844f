/*
 * Fetches the offline-find configuration through FindDeviceStatusManagerInternal.getFcsnConfig.
 * The job runs at once on auto start, boot or an offline-status change, but only while both
 * find-device and offline find are enabled. A successful result carries a 24-hour value and an
 * elapsed-realtime next-start stamp. Any of the listed exceptions is logged and leaves the initial
 * FAILED result with no extra values.
 */
package com.xiaomi.finddevice.v2.job.impl;

import android.content.Context;
import android.os.SystemClock;

import crypto4.CryptoException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.common.util.MultiuserUtils;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.job.Job;
import com.xiaomi.finddevice.v2.job.JobExecuteConfig;
import com.xiaomi.finddevice.v2.job.JobExecuteReason;
import com.xiaomi.finddevice.v2.job.JobExecuteResult;
import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.finddevice.v2.utils.GlobalFcsnSettings;

import java.io.IOException;

import miui.cloud.common.XLogger;

import org.json.JSONException;

public class SyncFindConfigJob extends Job {

    public SyncFindConfigJob() {
        super("SyncFindConfig", true);
    }

    @Override
    public long expectExecuteAfterMs(Context context, JobExecuteConfig args, JobExecuteReason reason) {

        // Both switches are checked before the reason, so if either one is off, no reason
        // schedules the job.
        if (!FindDeviceStatusManagerInternal.get(context).isOpen()) {
            XLogger.logi("fd not open, skip");
            return Long.MAX_VALUE;
        }

        if (!GlobalFcsnSettings.getOfflineFindEnabled(context)) {
            XLogger.logi("fcsn not open, skip");
            return Long.MAX_VALUE;
        }

        switch (reason) {
            case AUTO_START:
            case DEVICE_BOOT_COMPLETED:
            case FIND_DEVICE_OFFLINE_STATUS_CHANGED:
                return 0;
            default:
                return Long.MAX_VALUE;
        }
    }

    @Override
    public JobExecuteResult execute(Context context, JobExecuteConfig config, JobExecuteReason reason) {

        JobExecuteResult result = new JobExecuteResult(JobExecuteResult.Result.FAILED, reason);
        try {
            XLogger.loge("SyncFindConfigJob execute");
            // Only completion matters here: the call's return value is not kept, and returning
            // normally is what counts as success.
            FindDeviceStatusManagerInternal.get(context).getFcsnConfig(context);
            // 24 * 60 * 60 * 1000L is 86,400,000 ms. The same interval is added to elapsedRealtime
            // for "expected_next_start_etms", so an uptime of 5,000 ms gives 86,405,000.
            result = new JobExecuteResult(JobExecuteResult.Result.SUCCESS, reason, Long.valueOf(24 * 60 * 60 * 1000L));
            result.put("expected_next_start_etms", String.valueOf(SystemClock.elapsedRealtime() + 24 * 60 * 60 * 1000L));
        } catch (MTService.MTServiceNotAvailableException
                | IRequestManager.BadResponseException
                | IRequestManager.OperationFailedException
                | IOException | IRequestManager.RequestPrepareException
                | InterruptedException | IRequestManager.RequestException
                | com.xiaomi.finddevice.v2.net.SecurityManager.NullDeviceCredentialException
                | MultiuserUtils.NotRunningAsOwnerException
                | CipherException | JSONException | CryptoException e) {
            XLogger.loge("Failed to get fcsnConfigInfo  ", e);
        }
        return result;
    }

}
