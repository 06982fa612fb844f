/*
 * Refreshes the device credential through the find-device status manager and reports SUCCESS only
 * when that call returns; each caught exception is logged and leaves FAILED. Its timing comes
 * wholly from PeriodicSyncJob's final getDelayMillis. It runs immediately on boot, on a status
 * change or before any success, and otherwise at the server-recommended time or one day later.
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

public class UpdateDeviceCredentialJob extends PeriodicSyncJob {

    public UpdateDeviceCredentialJob() {
        super("UpdateDeviceCredential", true);
    }

    @Override
    public JobResult execute(Context context, JobRecord jobRecord, JobEvent triggerEvent) {
        // A prebuilt FAILED result lets every catch branch fall through to the same return.
        JobResult jobResult = new JobResult(JobResult.ResultStatus.FAILED, triggerEvent);
        try {
            // Unchecked exceptions are not caught here and propagate to the caller.
            FindDeviceStatusManagerInternal.get(context).updateDeviceCredential(context,true);
            jobResult = new JobResult(JobResult.ResultStatus.SUCCESS,  triggerEvent);
        } catch (InterruptedException e) {
            Logger.warn(e);
        } catch (FindService.ResponseException e) {
            Logger.warn(e);
        } catch (FindService.HttpException e) {
            Logger.warn(e);
        } catch (FindService.RequestException e) {
            Logger.warn(e);
        } catch (CloudAuthClient.AuthException e) {
            Logger.warn(e);
        } catch (FindService.ApiException e) {
            Logger.warn(e);
        } catch (IOException e) {
            Logger.warn(e);
        } catch (ServiceClient.ServiceException e) {
            Logger.warn(e);
        } catch (TzIdProvider.TzIdException e) {
            Logger.warn(e);
        }
        return jobResult;
    }
}
