/*
 * Keeps the push channel's user account in step with the device credential's FId. The scheduling
 * hook runs the job at once when the credential changes, the MT service becomes available or the
 * push registration id changes, and pushes every other reason out to Long.MAX_VALUE milliseconds.
 * Each run reads the credential, hands its FId (or null) to a push manager built from local state,
 * and reports SUCCESS, or logs and reports FAILED if the read throws.
 */
package com.xiaomi.finddevice.v2.job.impl;

import android.content.Context;

import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.IDeviceCredential;
import com.xiaomi.finddevice.v2.job.Job;
import com.xiaomi.finddevice.v2.job.JobExecuteConfig;
import com.xiaomi.finddevice.v2.job.JobExecuteReason;
import com.xiaomi.finddevice.v2.job.JobExecuteResult;
import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.finddevice.v2.push.PushChannel;

import java.io.IOException;

import miui.cloud.common.XLogger;

public class UpdatePushUserAccountJob extends Job {

    public UpdatePushUserAccountJob() {
        super("UpdatePushUserAccount", false);
    }

    /**
     * Only the reason decides the delay; context and preExecConfig are ignored.
     */
    @Override
    public long expectExecuteAfterMs(Context context,
                                     JobExecuteConfig preExecConfig,
                                     JobExecuteReason why) {
        switch (why) {
            case DEVICE_CREDENTIAL_CHANGED:
            case MT_SERVICE_BECOME_AVAILABLE:
            case PUSH_REG_ID_CHANGED:
                // Zero means run without delay.
                return 0;
            default:
                // Any other reason, such as a periodic trigger, yields the largest possible delay.
                return Long.MAX_VALUE;
        }
    }

    /**
     * The returned result always carries the same reason it was called with.
     */
    @Override
    public JobExecuteResult execute(Context context, JobExecuteConfig preExecConfig, JobExecuteReason why) {
        // Stays null if the credential is missing; a failed read returns FAILED.
        String newUserAccount = null;
        try {
            // The credential lookup is what can throw each of the checked exceptions caught below.
            IDeviceCredential deviceCredential = DeviceTypeBasedFactory.getDeviceCredentialManager(context).get(context);
            newUserAccount = deviceCredential == null ? null : deviceCredential.getFId();
        } catch (InterruptedException e) {
            XLogger.loge("Getting newUserAccount failed. ", e);
            return new JobExecuteResult(JobExecuteResult.Result.FAILED, why);
        } catch (IRequestManager.RequestPrepareException e) {
            XLogger.loge("Getting newUserAccount failed. ", e);
            return new JobExecuteResult(JobExecuteResult.Result.FAILED, why);
        } catch (IRequestManager.RequestException e) {
            XLogger.loge("Getting newUserAccount failed. ", e);
            return new JobExecuteResult(JobExecuteResult.Result.FAILED, why);
        } catch (IRequestManager.BadResponseException e) {
            XLogger.loge("Getting newUserAccount failed. ", e);
            return new JobExecuteResult(JobExecuteResult.Result.FAILED, why);
        } catch (IRequestManager.OperationFailedException e) {
            XLogger.loge("Getting newUserAccount failed. ", e);
            return new JobExecuteResult(JobExecuteResult.Result.FAILED, why);
        } catch (IOException e) {
            XLogger.loge("Getting newUserAccount failed. ", e);
            return new JobExecuteResult(JobExecuteResult.Result.FAILED, why);
        } catch (MTService.MTServiceNotAvailableException e) {
            XLogger.loge("Getting newUserAccount failed. ", e);
            return new JobExecuteResult(JobExecuteResult.Result.FAILED, why);
        }

        // Reached only after a successful read; without a credential the account is null.
        PushChannel.createPushManagerFromLocal(context).updateUserAccount(context, newUserAccount);
        // SUCCESS is returned even when null was passed as the account.
        return new JobExecuteResult(JobExecuteResult.Result.SUCCESS, why);
    }
}
