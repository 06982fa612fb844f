/*
 * Performs setup that waits for the user to unlock the device. It initializes the account manager
 * and the BLE device manager, asks ThingsPolicyBusiness to request its policy if needed, and then
 * reports success. getDelayMillis schedules it only for DEVICE_USER_UNLOCKED.
 */
package app.job;

import android.content.Context;

import androidx.annotation.Nullable;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.business.status.ThingsPolicyBusiness;
import com.xiaomi.finddevice.v2.job.JobResult;
import com.xiaomi.passport.accountmanager.AccountManagerInitializer;

import app.device.command.BleDeviceManager;
import app.proxy.Logger;
import job.Job;
import job.JobEvent;
import job.JobRecord;

public class DeviceUnlockJob extends Job {
    public static final String TAG = "DeviceUnlockJob";

    public DeviceUnlockJob() {
        super("DeviceUnlockJob", false);
        // Logs on every construction, so repeated instances show up in the log.
        Logger.info(TAG, "--DeviceUnlockJob created--");
    }

    @Override
    public JobResult execute(Context context, @Nullable JobRecord jobRecord, JobEvent jobEvent) {
        Logger.info(TAG, "execute: initializing DeviceUnlockJob, reason=" + jobEvent);
        AccountManagerInitializer.init(context, true);
        // Uses the object from Application.getCurrent() when there is one, and falls back to the
        // job's context only when it is null.
        if (Application.getCurrent() != null) {
            BleDeviceManager.INSTANCE.init(Application.getCurrent());
        } else {
            BleDeviceManager.INSTANCE.init(context);
        }
        ThingsPolicyBusiness.getInstance().requestPolicyIfNeeded(context);
        return new JobResult(JobResult.ResultStatus.SUCCESS, jobEvent);
    }

    @Override
    public long getDelayMillis(Context context, @Nullable JobRecord jobRecord, JobEvent jobEvent) {
        if (jobEvent == JobEvent.DEVICE_USER_UNLOCKED) {
            return 0; // now
        } else {
            // never execute this job
            return Long.MAX_VALUE;
        }
    }
}
