/*
 * Makes one attempt to push the device status through FindDeviceStatusManagerInternal.update and
 * reports SUCCESS or FAILED to the job framework. Timing is left to ServerGuidePeriodicJob, which
 * this class configures only through its constructor arguments. The outcome rests on that single
 * call: each listed checked exception is logged with a fixed message and then dropped, leaving the
 * result FAILED.
 */
package com.xiaomi.finddevice.v2.job.impl;

import android.content.Context;

import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.common.util.TZIdUtil;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.job.JobExecuteConfig;
import com.xiaomi.finddevice.v2.job.JobExecuteReason;
import com.xiaomi.finddevice.v2.job.JobExecuteResult;
import com.xiaomi.finddevice.v2.net.IRequestManager;

import java.io.IOException;

import miui.cloud.common.XLogger;

public class UpdateDeviceStateJob extends ServerGuidePeriodicJob {

    public UpdateDeviceStateJob() {
        super("UpdateDeviceState", true);
    }

    @Override
    public JobExecuteResult execute(Context context, JobExecuteConfig preExecConfig,
                                    JobExecuteReason why) {
        // Stays FAILED when any caught exception skips the assignment below; exceptions not listed
        // in the catches are not caught and propagate to the caller.
        JobExecuteResult jobExecuteResult = new JobExecuteResult(JobExecuteResult.Result.FAILED,
                why);

        try {
            FindDeviceStatusManagerInternal.get(context)
                    .update(context, true);
            // Set only after update completed without throwing.
            jobExecuteResult = new JobExecuteResult(JobExecuteResult.Result.SUCCESS, why);
        } catch (InterruptedException e) {
            XLogger.loge("Failed to update status. ", e);
        } catch (IRequestManager.RequestPrepareException e) {
            XLogger.loge("Failed to update status. ", e);
        } catch (IRequestManager.RequestException e) {
            XLogger.loge("Failed to update status. ", e);
        } catch (IRequestManager.BadResponseException e) {
            XLogger.loge("Failed to update status. ", e);
        } catch (IRequestManager.OperationFailedException e) {
            XLogger.loge("Failed to update status. ", e);
        } catch (com.xiaomi.finddevice.v2.net.SecurityManager.AccountException e) {
            XLogger.loge("Failed to update status. ", e);
        } catch (IOException e) {
            XLogger.loge("Failed to update status. ", e);
        } catch (MTService.MTServiceNotAvailableException e) {
            XLogger.loge("Failed to update status", e);
        } catch (TZIdUtil.GetTZIdException e) {
            XLogger.loge("Failed to update status", e);
        }
        return jobExecuteResult;
    }
}
