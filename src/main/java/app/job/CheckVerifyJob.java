/*
 * Runs the find-device verify check until one success is recorded. getDelayMillis returns 0 while
 * there is no record or lastExecuteSuccessEtms is still -1, and Long.MAX_VALUE once a success time
 * is held; execute always reports success.
 */
package app.job;

import android.content.Context;

import androidx.annotation.Nullable;

import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.job.JobResult;

import job.Job;
import job.JobEvent;
import job.JobRecord;

public class CheckVerifyJob extends Job {
    public CheckVerifyJob() {
        super("CheckVerify", false);
    }

    @Override
    public JobResult execute(Context context, @Nullable JobRecord jobRecord, JobEvent jobEvent) {
        FindDeviceStatusManagerInternal.get(context).checkVerify(context);
        return new JobResult(JobResult.ResultStatus.SUCCESS, jobEvent);
    }

    @Override
    public long getDelayMillis(Context context, @Nullable JobRecord jobRecord, JobEvent jobEvent) {
        if (jobRecord != null) {
            if (jobRecord.lastExecuteSuccessEtms != -1) {
                return Long.MAX_VALUE;
            }
        }
        return 0;
    }
}
