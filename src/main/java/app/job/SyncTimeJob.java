/*
 * Fetches the server time from the cloud and stores it in RebootClearStorage with the
 * elapsedRealtime reading taken right after the fetch, so the two values describe nearly the same
 * moment. execute reports SUCCESS only when both are stored; any of the caught exceptions leaves
 * it FAILED. getDelayMillis returns 0 only for DEVICE_BOOT_COMPLETED and Long.MAX_VALUE for every
 * other event.
 */
package app.job;

import android.content.Context;
import android.os.SystemClock;

import account.auth.CloudApi;
import account.auth.FindService;

import app.proxy.Logger;

import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.RebootClearStorage;
import com.xiaomi.finddevice.v2.job.JobResult;

import job.Job;
import job.JobEvent;
import job.JobRecord;

import java.io.IOException;

public class SyncTimeJob extends Job {

    public SyncTimeJob() {
        super("SyncTime", true);
    }

    @Override
    public JobResult execute(Context context, JobRecord config, JobEvent event) {
        JobResult jobResult = new JobResult(JobResult.ResultStatus.FAILED, event);
        // Declared before the try and set to null because create runs inside it and may throw, in
        // which case the finally block has nothing to release.
        CloudApi cloudApi = null;
        try {
            cloudApi = CloudApi.create(context, DeviceTypeBasedFactory.getDeviceCredentialManager(context));
            long serverTimeMs = cloudApi.getServerTime();
            RebootClearStorage.putCloudTime(context, serverTimeMs);
            // Both values are written only after getServerTime returns, so a failed fetch leaves
            // the stored pair unchanged.
            RebootClearStorage.putFirstRequestTime(context, SystemClock.elapsedRealtime());
            jobResult = new JobResult(JobResult.ResultStatus.SUCCESS,  event);
            Logger.verbose("SyncTimeJob success, serverTime: "+ serverTimeMs);
        } catch (IOException e) {
            Logger.warn("SyncTimeJob Exception", e);
        } catch (FindService.HttpException e) {
            Logger.warn("SyncTimeJob Exception", e);
        } catch (FindService.RequestException e) {
            Logger.warn("SyncTimeJob Exception", e);
        } catch (FindService.ResponseException e) {
            Logger.warn("SyncTimeJob Exception", e);
        } catch (InterruptedException e) {
            Logger.warn("SyncTimeJob Exception", e);
        } catch (FindService.ApiException e) {
            Logger.warn("SyncTimeJob Exception", e);
        } finally {
            if (cloudApi != null) {
                cloudApi.release();
            }
        }
        return jobResult;
    }

    @Override
    public long getDelayMillis(Context context, JobRecord lastExecuteRecord, JobEvent event) {
        switch (event) {
            case DEVICE_BOOT_COMPLETED:
                return 0;
            default:
                return Long.MAX_VALUE;
        }
    }
}
