/*
 * Base class for jobs that rerun on a server-guided period; subclasses supply execute and all
 * share this final delay rule. Boot, a find-device status change, a missing record, or a record
 * with no successful run (-1) each give an immediate run. Otherwise the delay is the recommended
 * update time from the status manager's time info minus the current wall clock, with a one-day
 * fallback.
 */
package app.job;

import android.content.Context;

import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import app.proxy.Logger;

import job.Job;
import job.JobEvent;
import job.JobRecord;

public abstract class PeriodicSyncJob extends Job {

    /**
     * Both products fit in int: 86,400,000 and 43,200,000 ms.
     */
    public static final int ONE_DAY_MILLIS = 24 * 3600 * 1000;
    public static final int HALF_DAY_MILLIS = 12 * 3600 * 1000;
    public PeriodicSyncJob(String key, boolean requireWakeLock) {
        super(key, requireWakeLock);
    }

    @Override
    public final long getDelayMillis(Context context, JobRecord lastExecuteRecord, JobEvent event) {
        switch (event) {
            case DEVICE_BOOT_COMPLETED:
            case FIND_DEVICE_STATUS_CHANGED:
                return 0;
            default:
                break;
        }

        if (lastExecuteRecord == null) {
            return 0;
        }

        // -1 marks that no run has succeeded yet, so the job runs at once instead of waiting a
        // full period.
        if (lastExecuteRecord.lastExecuteSuccessEtms == -1) {
            return 0;
        }

        long updateTime;
        long nowTimeMillis = System.currentTimeMillis();

        FindDeviceStatusManagerInternal.StatusTimeInfo info =
                FindDeviceStatusManagerInternal.get(context).getStatusTimeInfo();

        long serverTime = info.createdServerTime;
        // a server time far ahead of the local clock means the clock was tampered with;
        // the server's recommendation is ignored then and one day is used
        boolean isTamperedTime = serverTime != -1 && serverTime > nowTimeMillis && serverTime - nowTimeMillis >= HALF_DAY_MILLIS;
        if (isTamperedTime) {
            updateTime = -1;
        } else {
            updateTime = info.recommendUpdateTime;
        }

        // This also covers a manager with no recommendation (-1). Example: now 1,000 gives 1,000 +
        // 86,400,000, so the delay is exactly one day.
        if (updateTime == -1) {
            updateTime = nowTimeMillis + ONE_DAY_MILLIS;
        }

        Logger.warn("updateTime: " + updateTime + "now :" + nowTimeMillis);
        // Example: now 10,000,000 and a recommended time of 13,600,000 give a one-hour delay of
        // 3,600,000 ms.
        return updateTime - nowTimeMillis;
    }
}
