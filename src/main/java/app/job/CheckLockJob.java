/*
 * Runs the find-device lock check and always reports success. It runs at once on boot, user
 * unlock, account change or provisioning completion, and otherwise about one hour after the last
 * successful run.
 */
package app.job;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.job.JobResult;

import job.Job;
import job.JobEvent;
import job.JobRecord;

public class CheckLockJob extends Job {
    public CheckLockJob() {
        super("CheckLock", false);
    }

    @Override
    public JobResult execute(Context context, @Nullable JobRecord jobRecord, JobEvent jobEvent) {
        FindDeviceStatusManagerInternal.get(context).checkLock(context);
        return new JobResult(JobResult.ResultStatus.SUCCESS, jobEvent);
    }

    @Override
    public long getDelayMillis(Context context, @Nullable JobRecord jobRecord, JobEvent jobEvent) {
        switch (jobEvent) {
            case DEVICE_BOOT_COMPLETED:
            case DEVICE_USER_UNLOCKED:
            case XIAOMI_ACCOUNT_CHANGED:
            case PROVISION_COMPLETED:
                return 0;
            default:
                if (jobRecord == null) {
                    return 0;
                }
                // -1 is treated as no recorded success, so the job runs now.
                if (jobRecord.lastExecuteSuccessEtms == -1) {
                    return 0;
                }
                // The remaining part of one hour since the last success, in elapsed-realtime ms: a
                // last success at 1,000,000 with now at 2,800,000 gives 3,600,000 - 1,800,000 =
                // 1,800,000; once the hour has passed the value turns negative.
                return 1000 * 60 * 60 - (SystemClock.elapsedRealtime() - jobRecord.lastExecuteSuccessEtms);
        }
    }
}
