package com.xiaomi.finddevice.v2.job.impl;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.job.Job;
import com.xiaomi.finddevice.v2.job.JobExecuteConfig;
import com.xiaomi.finddevice.v2.job.JobExecuteReason;
import com.xiaomi.finddevice.v2.job.JobExecuteResult;
import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.finddevice.v2.net.ServerProtocol;
import com.xiaomi.finddevice.v2.ui.FindDeviceKeyguardMsg;
import miui.cloud.finddevice.FindDeviceKeyguardController;

import java.io.IOException;

import miui.cloud.common.XLogger;

/**
 * Fetches the lock message from the server and hands it to the keyguard controller.
 */
public class UpdateLockMessageJob extends Job {

    public UpdateLockMessageJob() {
        super("UpdateLockMessage", true);
    }

    @Override
    public long expectExecuteAfterMs(Context context,
                                     JobExecuteConfig preExecConfig,
                                     JobExecuteReason why) {
        // Runs only when the keyguard message page is created; other reasons never schedule it.
        if (why == JobExecuteReason.KEYGUARD_MSG_PAGE_CREATED) {
            return 0;
        }
        return Long.MAX_VALUE;
    }

    @Override
    public JobExecuteResult execute(Context context, JobExecuteConfig preExecConfig,
                                    JobExecuteReason why) {
        JobExecuteResult jobExecuteResult = new JobExecuteResult(JobExecuteResult.Result.FAILED,
                why);

        // The protocol object is released in the finally block on every path, including failures.
        ServerProtocol protocol = ServerProtocol.obtain(context,
                DeviceTypeBasedFactory.getDeviceCredentialManager(context));
        try {
            FindDeviceKeyguardMsg msg = protocol.lockMessage();
            Bundle bundle = new Bundle();
            // The message travels as a JSON string under this bundle key.
            bundle.putString(
                    "notify_extra_key_update_message_content",
                    msg.toJSON().toString());
            FindDeviceKeyguardController.notify(context,
                    2,
                    bundle);
            jobExecuteResult = new JobExecuteResult(JobExecuteResult.Result.SUCCESS, why);
        } catch (InterruptedException e) {
            // Failures are logged at normal level, not as errors, and the job reports FAILED.
            XLogger.log("Failed to get the lock message. ", e);
        } catch (IRequestManager.BadResponseException e) {
            XLogger.log("Failed to get the lock message. ", e);
        } catch (IRequestManager.RequestException e) {
            XLogger.log("Failed to get the lock message. ", e);
        } catch (IRequestManager.RequestPrepareException e) {
            XLogger.log("Failed to get the lock message. ", e);
        } catch (IRequestManager.OperationFailedException e) {
            XLogger.log("Failed to get the lock message. ", e);
        } catch (com.xiaomi.finddevice.v2.net.SecurityManager.NullDeviceCredentialException e) {
            XLogger.log("Failed to get the lock message. ", e);
        } catch (MTService.MTServiceNotAvailableException e) {
            XLogger.log("Failed to get the lock message. ", e);
        } catch (IOException e) {
            XLogger.log("Failed to get the lock message. ", e);
        } finally {
            // Runs after success and after every caught exception, so the protocol is always given
            // back.
            protocol.release();
        }
        return jobExecuteResult;
    }
}
