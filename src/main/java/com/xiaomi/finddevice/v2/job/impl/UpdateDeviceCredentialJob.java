/*
 * Makes one attempt to refresh the device credential through FindDeviceStatusManagerInternal and
 * turns the outcome into a job result. Timing is left to ServerGuidePeriodicJob; this class only
 * passes a name and a flag to its constructor and implements execute. The result is SUCCESS only
 * when updateDeviceCredential returns normally.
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

public class UpdateDeviceCredentialJob extends ServerGuidePeriodicJob {

    public UpdateDeviceCredentialJob() {
        super("UpdateDeviceCredential", true);
    }

    @Override
    public JobExecuteResult execute(Context context, JobExecuteConfig preExecConfig,
                                    JobExecuteReason why) {
        // Starting from FAILED means every caught exception below reaches the return with this
        // value unchanged.
        JobExecuteResult jobExecuteResult = new JobExecuteResult(JobExecuteResult.Result.FAILED,
                why);

        try {
            FindDeviceStatusManagerInternal.get(context)
                    .updateDeviceCredential(context, true);
            // Reached only when updateDeviceCredential did not throw.
            jobExecuteResult = new JobExecuteResult(JobExecuteResult.Result.SUCCESS, why);

        } catch (InterruptedException e) {
            // Each catch only logs and none rethrows, so the listed failures never leave this
            // method; unlisted exceptions are not caught.
            XLogger.loge(e);
        } catch (IRequestManager.BadResponseException e) {
            XLogger.loge(e);
        } catch (IRequestManager.RequestException e) {
            XLogger.loge(e);
        } catch (IRequestManager.RequestPrepareException e) {
            XLogger.loge(e);
        } catch (com.xiaomi.finddevice.v2.net.SecurityManager.AccountException e) {
            XLogger.loge(e);
        } catch (IRequestManager.OperationFailedException e) {
            XLogger.loge(e);
        } catch (IOException e) {
            XLogger.loge(e);
        } catch (MTService.MTServiceNotAvailableException e) {
            XLogger.loge(e);
        } catch (TZIdUtil.GetTZIdException e) {
            XLogger.loge(e);
        }

        return jobExecuteResult;
    }
}
