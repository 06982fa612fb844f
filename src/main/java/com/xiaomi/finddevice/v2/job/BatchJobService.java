/*
 * Runs every batch job inside one JobScheduler job with id 31 and then schedules itself again.
 * trigger records a reason and schedules the job unless a run is active. onStartJob marks the run
 * active and starts BatchJobManager, which reports back through onComplete. onComplete ends the
 * job, then either starts again at once for reasons that arrived during the run or schedules the
 * next periodic or retry run. The static running flag is what ties these steps together across
 * calls.
 */
package com.xiaomi.finddevice.v2.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import job.JobEvent;
import job.JobListener;

import com.xiaomi.finddevice.v2.RebootClearStorage;

import app.device.common.JobSchedulerUtils;
import app.device.common.OwnerChecker;

import java.util.List;

import app.proxy.Logger;

public class BatchJobService extends JobService implements JobListener {

    public static final long ONE_DAY_MS = 24 * 60 * 60 * 1000L;
    /**
     * A failed run is retried after at most ten minutes.
     */
    public static final long RETRY_DELAY_MS = 10 * 60 * 1000L;

    /**
     * True from onStartJob until onComplete or onStopJob; while it is set, trigger only stores the
     * reason.
     */
    public static boolean running = false;
    public JobParameters jobParameters;
    public BatchJobManager batchJobManager;

    /**
     * Reposts itself to the main looper so the running check and scheduling happen on the main
     * thread. The delay is clamped to between 0 and one day, e.g. two days becomes one day and -5
     * becomes 0. AUTO_START is removed before the new reason is added, so an explicit reason
     * replaces the periodic default.
     */
    public static void trigger(final Context context, final JobEvent reason, final long delay) {
        Logger.debug("trigger reason=" + reason + ", delay=" + delay);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    trigger(context, reason, delay);
                }
            });
            return;
        }
        JobInfo jobInfo = new JobInfo.Builder(
            31,
            new ComponentName(context, BatchJobService.class)
        )
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
            .setPersisted(false) // not pass reboot
            .setMinimumLatency(delay >= 0 ? Math.min(delay, ONE_DAY_MS) : 0)
            .build();
        BatchJobManager.removeExecuteReason(context, JobEvent.AUTO_START);
        BatchJobManager.addExecuteReason(context, reason);
        if (!running) {
            JobSchedulerUtils.getJobScheduler(context).schedule(jobInfo);
        } else {
            Logger.debug("job service running, save reason and skip, will reschedule when completed");
        }
    }

    public static void triggerNow(Context context, JobEvent reason) {
        trigger(context, reason, 0);
    }

    /**
     * The job is not persisted across reboot, so finding no pending job 31 is treated as a fresh
     * boot: storage is cleared and a run starts with DEVICE_BOOT_COMPLETED.
     */
    public static void runAfterBootIfIdle(Context context) {
        JobScheduler jobScheduler = JobSchedulerUtils.getJobScheduler(context);
        JobInfo jobInfo = jobScheduler.getPendingJob(31);
        if (jobInfo == null) {
            // 设备重启，部分存储需要在此预处理
            RebootClearStorage.clearAllAfterRebootCompleted(context);
            triggerNow(context, JobEvent.DEVICE_BOOT_COMPLETED);
        }
    }

    @Override
    public void onComplete(JobResult... results) {
        Logger.debug("batch completed result=" + TextUtils.join(", ", results));
        // Passes false so the system does not reschedule the job, since the code below schedules
        // the next run itself.
        jobFinished(jobParameters, false);
        running = false;
        // Reasons that produced a result are removed; whatever remains was stored by trigger
        // during this run.
        List<JobEvent> reasonList = BatchJobManager.getExecuteReasons(this);
        for (JobResult result : results) {
            // 当前已执行的触发源移除
            reasonList.remove(result.reason);
        }

        // Example: one result expects a restart after two hours and another failed, so next =
        // min(one day, 2 h) = 2 h, the failure caps it at 10 min, and the failed reason is reused.
        // If all succeed with no expectation, AUTO_START runs again after one day.
        if (reasonList.isEmpty()) {
            long next = ONE_DAY_MS; // 默认间隔一天提交job
            JobResult failed = null;
            for (JobResult result : results) {
                // 下次间隔不超过各结果期望的重启时间
                if (result.nullableExpectRestartAfterMs != null) {
                    next = Math.min(next, result.nullableExpectRestartAfterMs);
                }
                // 记录首个失败的result
                if (result.result != JobResult.ResultStatus.SUCCESS && failed == null) {
                    failed = result;
                }
            }
            trigger(
                this,
                failed != null ? failed.reason : JobEvent.AUTO_START,
                failed != null ? Math.min(next, RETRY_DELAY_MS) : next
            );
        } else {
            // Only the first leftover reason is passed; the others stay in the stored list.
            triggerNow(this, reasonList.get(0));
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Logger.debug("start");
        // Returning false means no work is pending, so running stays false and the job ends at
        // once.
        if (!OwnerChecker.isOwner()) {
            Logger.debug("not owner, skip");
            return false;
        }

        running = true;
        this.jobParameters = jobParameters;
        batchJobManager = new BatchJobManager(this, this);
        batchJobManager.executeAllJobs();
        // True keeps the job alive until jobFinished is called in onComplete.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (!running) {
            Logger.debug("stop, skip");
            return false;
        }

        Logger.debug("stop");
        running = false;
        this.jobParameters = params;
        if (batchJobManager != null) {
            batchJobManager.cancelAllJobs();
        }

        // 容错处理，重新提交下次job
        trigger(this, JobEvent.AUTO_START, RETRY_DELAY_MS);
        return false;
    }

}
