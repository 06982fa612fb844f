/*
 * Pushes the device status update through the find-device status manager. It reports SUCCESS only
 * when update returns, and FAILED with a log line for each caught exception. It shares
 * PeriodicSyncJob's schedule, so it runs immediately on boot, on a find-device status change, or
 * when no run has yet succeeded. Otherwise it waits for the server-recommended time or a one-day
 * fallback.
 */
package app.job;

import android.content.Context;

import account.auth.CloudAuthClient;
import account.auth.FindService;

import app.proxy.Logger;
import app.device.common.TzIdProvider;

import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.job.JobResult;

import finddevice.ServiceClient;

import job.JobEvent;
import job.JobRecord;

import java.io.IOException;

public class UpdateDeviceStateJob extends PeriodicSyncJob {

    public UpdateDeviceStateJob() {
        super("UpdateDeviceState", true);
    }

    @Override
    public JobResult execute(Context context, JobRecord jobRecord, JobEvent triggerEvent) {
        JobResult jobResult = new JobResult(JobResult.ResultStatus.FAILED, triggerEvent);
        try {
            // Unchecked exceptions are not caught here and propagate to the caller.
            FindDeviceStatusManagerInternal.get(context).update(context, true);
            jobResult = new JobResult(JobResult.ResultStatus.SUCCESS,  triggerEvent);
        } catch (InterruptedException e) {
            Logger.warn("Failed to update status. ", e);
        } catch (FindService.RequestException e) {
            Logger.warn("Failed to update status. ", e);
        } catch (FindService.HttpException e) {
            Logger.warn("Failed to update status. ", e);
        } catch (FindService.ResponseException e) {
            Logger.warn("Failed to update status. ", e);
        } catch (FindService.ApiException e) {
            Logger.warn("Failed to update status. ", e);
        } catch (CloudAuthClient.AuthException e) {
            Logger.warn("Failed to update status. ", e);
        } catch (IOException e) {
            Logger.warn("Failed to update status. ", e);
        } catch (ServiceClient.ServiceException e) {
            Logger.warn("Failed to update status", e);
        } catch (TzIdProvider.TzIdException e) {
            Logger.warn("Failed to update status", e);
        }
        return jobResult;
    }
}
