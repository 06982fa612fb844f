/*
 * Fetches the offline-find config through the find-device status manager and, on success, records
 * a next start one day ahead. Each listed exception is only logged and leaves the result FAILED.
 * Runs are accepted only while both find-device and offline find are enabled, and then only on
 * auto start, boot completion or an offline-find status change.
 */
package app.job;

import android.content.Context;
import android.os.SystemClock;

import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.job.JobResult;

import account.auth.CloudAuthClient;
import account.auth.FindService;

import app.bluetooth.OfflineFindSettings;
import app.device.common.OwnerChecker;
import app.proxy.Logger;

import crypto4.CryptoException;

import finddevice.ServiceClient;

import job.Job;
import job.JobEvent;
import job.JobRecord;


import java.io.IOException;

import org.json.JSONException;

public class SyncFindConfigJob extends Job {

    /**
     * Declared long, but the product is computed in int; 86,400,000 fits, so no overflow occurs.
     */
    public static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    public static final String EXPECTED_NEXT_START_KEY = "expected_next_start_etms";

    public SyncFindConfigJob() {
        super("SyncFindConfig", true);
    }

    @Override
    public JobResult execute(Context context, JobRecord config, JobEvent event) {
        // FAILED is the default, replaced only after getFcsnConfig returns without throwing.
        JobResult jobResult = new JobResult(JobResult.ResultStatus.FAILED, event);
        try {
            Logger.warn("SyncFindConfigJob execute");
            FindDeviceStatusManagerInternal.get(context).getFcsnConfig(context);
            // The success result and the stored next start both use one day. For example,
            // elapsedRealtime 5,000 stores 86,405,000 under the key.
            jobResult = new JobResult(JobResult.ResultStatus.SUCCESS,  event, ONE_DAY_MILLIS);
            // Measured on the boot-relative clock, which restarts at each reboot, so the stored
            // value is only comparable within the same boot.
            jobResult.put(EXPECTED_NEXT_START_KEY, String.valueOf(SystemClock.elapsedRealtime() + ONE_DAY_MILLIS));

        } catch (ServiceClient.ServiceException e) {
            Logger.warn("Failed to get fcsnConfigInfo  ", e);
        } catch (FindService.ResponseException e) {
            Logger.warn("Failed to get fcsnConfigInfo  ", e);
        } catch (FindService.ApiException e) {
            Logger.warn("Failed to get fcsnConfigInfo  ", e);
        } catch (IOException e) {
            Logger.warn("Failed to get fcsnConfigInfo  ", e);
        } catch (FindService.RequestException e) {
            Logger.warn("Failed to get fcsnConfigInfo  ", e);
        } catch (InterruptedException e) {
            Logger.warn("Failed to get fcsnConfigInfo  ", e);
        } catch (FindService.HttpException e) {
            Logger.warn("Failed to get fcsnConfigInfo  ", e);
        } catch (CloudAuthClient.MissingCredentialException e) {
            Logger.warn("Failed to get fcsnConfigInfo  ", e);
        } catch (OwnerChecker.NotOwnerException e) {
            Logger.warn("Failed to get fcsnConfigInfo  ", e);
        } catch (CryptoException e) {
            Logger.warn("Failed to get fcsnConfigInfo  ", e);
        } catch (JSONException e) {
            Logger.warn("Failed to get fcsnConfigInfo  ", e);
        }
        return jobResult;
    }

    @Override
    public long getDelayMillis(Context context, JobRecord lastExecuteRecord, JobEvent event) {
        // The two gates run in order before the event switch; failing either one declines every
        // event.
        if (!FindDeviceStatusManagerInternal.get(context).isOpen()) {
            Logger.debug("fd not open, skip");
            return Long.MAX_VALUE;
        }

        if (!OfflineFindSettings.isOfflineFindEnabled(context)) {
            Logger.debug("fcsn not open, skip");
            return Long.MAX_VALUE;
        }
        switch (event) {
            case AUTO_START:
            case DEVICE_BOOT_COMPLETED:
            case FIND_DEVICE_OFFLINE_STATUS_CHANGED:
                return 0;
            default:
                return Long.MAX_VALUE;
        }
    }
}
