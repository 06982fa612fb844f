/*
 * Runs every registered job once for each pending execute reason, keeping the reason list, the
 * per-job records and a daily failure counter in RebootClearStorage preferences. executeAllJobs
 * cancels running work, reads the reasons in order and, on a JobExecutionTask, calls
 * executeForReason for each one. For each reason, executeForReason pairs every registered job with
 * its saved record, runs the wake-lock jobs and then the rest, and waits for them. The results
 * rewrite the records and either remove the reason or raise the failure counter. The static
 * preference writers re-post themselves to the main looper, so their read-modify-write steps never
 * run at the same time.
 */
package com.xiaomi.finddevice.v2.job;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import app.proxy.Logger;

import com.xiaomi.finddevice.v2.RebootClearStorage;

import job.Job;
import job.JobEvent;
import job.JobListener;
import job.JobRecord;
import job.JobRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class BatchJobManager {

    /**
     * 1,800,000 ms is 30 minutes: a job whose delay is longer than this is not run in this batch
     * and counts as a success.
     */
    public static final long FAIL_RETRY_WINDOW_MS = 1800000;
    /**
     * Once this many failed batches fall in the same day bucket, a further failure is treated as
     * success, so its reason is dropped rather than retried.
     */
    public static final int MAX_DAILY_FAILURES = 15;
    /**
     * Holds the elapsedRealtime of the last failure that updated the counter, compared with
     * isSameDay.
     */
    public static final String PREF_LAST_FAIL_RESET_TIME = "last_fail_reset_time";
    public static final String PREF_JOB_FAIL_COUNT = "job_fail_count";

    /**
     * Used to move preference writes onto the main thread and to deliver the results of skipped
     * jobs.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Stored as JobEvent names joined with SEPARATOR, in the order they were last added.
     */
    public static final String PREF_EXECUTE_REASONS = "batch_job_execute_reasons";
    /**
     * Stored as a string set built from JobRecord.toString(), and read back through
     * JobRecord.fromJson in executeForReason.
     */
    public static final String PREF_EXECUTE_CONFIGS = "batch_job_execute_configs";

    public final Context context;
    public final JobListener callback;
    /**
     * Entries are put before a task starts, removed by the job runnable and by the waiting
     * listener, and cleared by cancelAllJobs.
     */
    public final Map<String/* job key */, JobExecutionTask> runningJobs;
    /**
     * The task running the per-reason loop of the last executeAllJobs call; set to null once
     * cancelled.
     */
    private JobExecutionTask batchTask;

    public BatchJobManager(Context context, JobListener callback) {
        this.context = context;
        this.callback = callback;
        runningJobs = new ConcurrentHashMap<>();
    }

    /**
     * Callers off the main looper only schedule the change, so a read right after may not see it
     * yet.
     */
    public static void addExecuteReason(final Context context, final JobEvent reason) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    addExecuteReason(context, reason);
                }
            });
            return;
        }
        // remove and add, make it's sorted by modify time
        List<JobEvent> myReasons = getExecuteReasons(context);
        // Remove then add moves an existing reason to the end: adding A to [A, B] gives [B, A].
        myReasons.remove(reason);
        myReasons.add(reason);
        saveExecuteReasons(context, myReasons);
    }

    public static final String SEPARATOR = ", ";

    /**
     * A missing or empty preference gives an empty list. The list is always a new LinkedList, so
     * callers may change it and then save it.
     */
    public static List<JobEvent> getExecuteReasons(Context context) {
        String reasonString = RebootClearStorage.get(context).getString(PREF_EXECUTE_REASONS, null);
        List<JobEvent> reasons = new LinkedList<>();
        if (!TextUtils.isEmpty(reasonString)) {
            String[] values = reasonString.split(SEPARATOR);
            for (String v : values) {
                reasons.add(JobEvent.valueOf(v));
            }
        }
        return reasons;
    }

    /**
     * Same main-thread hop as addExecuteReason; removing an absent reason just rewrites the same
     * list.
     */
    public static void removeExecuteReason(final Context context, final JobEvent reason) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    removeExecuteReason(context, reason);
                }
            });
            return;
        }
        List<JobEvent> reasons = getExecuteReasons(context);
        reasons.remove(reason);
        saveExecuteReasons(context, reasons);
    }

    /**
     * Replaces the whole stored set, so records left out of jobConfigs are lost.
     */
    public static void saveExecuteConfigs(
            final Context context, final Set<JobRecord> jobConfigs) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    saveExecuteConfigs(context, jobConfigs);
                }
            });
            return;
        }
        SharedPreferences.Editor editor = RebootClearStorage.get(context).edit();
        Set<String> jobConfigStrings = new HashSet<>();
        for (JobRecord record : jobConfigs) {
            jobConfigStrings.add(record.toString());
        }
        editor.putStringSet(PREF_EXECUTE_CONFIGS, jobConfigStrings);
        editor.apply();
    }

    /**
     * An empty list joins to an empty string, which getExecuteReasons reads back as no reasons.
     */
    public static void saveExecuteReasons(final Context context, final List<JobEvent> reason) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    saveExecuteReasons(context, reason);
                }
            });
            return;
        }
        RebootClearStorage.get(context).edit().putString(PREF_EXECUTE_REASONS,
                TextUtils.join(SEPARATOR, reason)).apply();
    }

    /**
     * Cancels the batch task first so it cannot start new jobs, then the single-job tasks, then
     * forgets them all.
     */
    public synchronized void cancelAllJobs() {
        if (batchTask != null) {
            batchTask.cancel(true);
            batchTask = null;
        }
        if (runningJobs.isEmpty()) {
            return;
        }
        Logger.info("cancel all jobs");
        for (JobExecutionTask task : runningJobs.values()) {
            task.cancel(true);
        }
        runningJobs.clear();
    }

    /**
     * Each call starts from scratch: earlier work is cancelled and every stored reason is run
     * again in order.
     */
    public synchronized void executeAllJobs() {
        Logger.info("request execute all jobs");
        cancelAllJobs();
        final List<JobEvent> reasons = getExecuteReasons(context);
        Logger.info("execute reasons=" + reasons);
        // With no reasons the listener is told at once and no task is created.
        if (reasons.isEmpty()) {
            callback.onComplete();
            return;
        }
        // Every slot starts as CANCELED, so if the loop stops early, the reasons it did not reach
        // report CANCELED. The same array is the task's fallback result.
        final JobResult[] results = new JobResult[reasons.size()];
        // prepare canceled results
        for (int i = 0; i < results.length; i++) {
            if (results[i] == null) {
                results[i] = new JobResult(JobResult.ResultStatus.CANCELED, reasons.get(i));
            }
        }
        batchTask = new JobExecutionTask(context, new JobExecutionTask.JobRunnable() {
            @Override
            public JobResult[] run() {
                try {
                    // An interrupt ends the loop; the reasons already handled keep their real
                    // results.
                    for (int i = 0; i < results.length; i++) {
                        results[i] = executeForReason(reasons.get(i));
                    }
                } catch (InterruptedException e) {
                    Logger.error("interrupted");
                }
                return results;
            }
        }, callback, results);
        batchTask.execute();
    }

    /**
     * The listener gets exactly one result: SUCCESS if the job is skipped, otherwise the job's
     * result, FAILED if it throws, or CANCELED from the task.
     */
    public final void executeJob(final Job job, final JobRecord record, final JobEvent event,
            final JobListener listener) {
        long delayMillis = job.getDelayMillis(context, record, event);
        // jobs not due within the window are reported as successful without running
        if (delayMillis > FAIL_RETRY_WINDOW_MS) {
            Logger.info("skip execute job " + job.key);
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    JobResult result = new JobResult(JobResult.ResultStatus.SUCCESS, event);
                    if (record != null && record.lastExecuteResult != null) {
                        result.putAll(record.lastExecuteResult);
                    }
                    listener.onComplete(result);
                }
            });
            return;
        }
        Logger.info("request execute job " + job.key);
        // Both fallbacks carry the last saved result data, so a failed or cancelled run still
        // reports the previous values.
        final JobResult failed = new JobResult(JobResult.ResultStatus.FAILED, event);
        final JobResult canceled = new JobResult(JobResult.ResultStatus.CANCELED, event);
        if (record != null && record.lastExecuteResult != null) {
            failed.putAll(record.lastExecuteResult);
            canceled.putAll(record.lastExecuteResult);
        }
        JobExecutionTask task = new JobExecutionTask(context, new JobExecutionTask.JobRunnable() {
            @Override
            public JobResult[] run() {
                Logger.info("actual execute job " + job.key + ", config=" + record);
                // Stays FAILED if execute throws, because the catch does not assign a result.
                JobResult result = failed;
                try {
                    result = job.execute(context, record, event);
                } catch (Throwable e) {
                    Logger.error("execute job exception", e);
                }
                runningJobs.remove(job.key);
                Logger.info("complete job " + job.key + ", " + result);
                return new JobResult[] { result };
            }
        }, listener, new JobResult[] { canceled });
        // Put before execute starts, so a very fast job cannot remove its key before it is added.
        runningJobs.put(job.key, task);
        task.execute();
    }

    /**
     * Must run off the main looper: skipped jobs report through MAIN_HANDLER while runJobsAndWait
     * blocks this thread.
     */
    public final JobResult executeForReason(JobEvent reason) throws InterruptedException {
        Set<String> executeConfigStrings = RebootClearStorage.get(context)
                .getStringSet(PREF_EXECUTE_CONFIGS, new HashSet<String>());
        Logger.info("execute all jobs for " + reason + " configs=:", executeConfigStrings);

        List<Pair<Job, JobRecord>> jobs = new LinkedList<>();
        Map<String, JobRecord> keyToConfigs = new HashMap<>();
        for (String r : executeConfigStrings) {
            // If two stored records share a jobKey, the later one read wins.
            JobRecord record = JobRecord.fromJson(r);
            keyToConfigs.put(record.jobKey, record);
        }
        for (Job registeredJob : JobRegistry.createJobs(context)) {
            // A registered job with no saved record is paired with null. Records whose keys are no
            // longer registered stay in the map and are saved again.
            jobs.add(new Pair<>(registeredJob, keyToConfigs.get(registeredJob.key)));
        }

        try {
            long executeRequestEtms = SystemClock.elapsedRealtime();
            List<Pair<Job, JobResult>> jobResults = runJobsWithWakeLock(jobs, reason);
            boolean allJobsSucc = true;
            Long shortestExpectRestartTime = null;
            long lastDailyFailResetTime = RebootClearStorage.get(context)
                .getLong(PREF_LAST_FAIL_RESET_TIME, 0);
            int lastDailyFailCount = RebootClearStorage.get(context)
                .getInt(PREF_JOB_FAIL_COUNT, 0);
            for (Pair<Job, JobResult> result : jobResults) {
                // Latches to false at the first result that is not SUCCESS.
                if (allJobsSucc) {
                    allJobsSucc = result.second.result == JobResult.ResultStatus.SUCCESS;
                }
                JobRecord oldConfig = keyToConfigs.get(result.first.key);
                // Stays -1 for a job that failed and has no earlier record.
                long lastExecuteSuccessEtms = -1;
                if (result.second.result == JobResult.ResultStatus.SUCCESS) {
                    lastExecuteSuccessEtms = SystemClock.elapsedRealtime();
                } else if (oldConfig != null) {
                    lastExecuteSuccessEtms = oldConfig.lastExecuteSuccessEtms;
                }
                JobRecord newConfig = new JobRecord(result.first.key, executeRequestEtms,
                        lastExecuteSuccessEtms, result.second);
                keyToConfigs.put(result.first.key, newConfig);
                // Keeps the smallest non-null restart delay: null, 5000, 2000 ends as 2000.
                if (shortestExpectRestartTime == null) {
                    shortestExpectRestartTime = result.second.nullableExpectRestartAfterMs;
                } else {
                    if (result.second.nullableExpectRestartAfterMs != null) {
                        shortestExpectRestartTime = Math.min(shortestExpectRestartTime,
                                result.second.nullableExpectRestartAfterMs);
                    }
                }
            }
            long currentEtms = SystemClock.elapsedRealtime();
            // Days are counted in elapsedRealtime, since boot. The stored time defaults to 0, so a
            // first failure within 24 hours of boot counts as the same day, with a count of 0.
            boolean isSameDayFailure = isSameDay(currentEtms, lastDailyFailResetTime);
            // Example: the count is already 15 and the day bucket matches, so this failure is
            // forced to success. The reason is removed and the counter stays at 15.
            if (!allJobsSucc && isSameDayFailure
                    && lastDailyFailCount >= MAX_DAILY_FAILURES) {
                Logger.info("daily failure count reach max, all success be true, not retry");
                allJobsSucc = true;
            }
            if (allJobsSucc) {
                Logger.info("jobs all success for " + reason);
                removeExecuteReason(context, reason);
            } else {
                Logger.info("jobs not all success for " + reason);
                // Starts again at 1 in a new day bucket. The stored time moves to now on every
                // counted failure.
                int failCount = isSameDayFailure ? lastDailyFailCount + 1 : 1;
                RebootClearStorage.get(context).edit()
                    .putInt(PREF_JOB_FAIL_COUNT, failCount)
                    .putLong(PREF_LAST_FAIL_RESET_TIME, currentEtms).apply();
            }
            JobResult result = new JobResult(allJobsSucc ? JobResult.ResultStatus.SUCCESS :
                JobResult.ResultStatus.FAILED, reason, shortestExpectRestartTime);
            return result;
        } finally {
            // Runs even when interrupted; the records then keep their loaded values, because the
            // update loop never ran.
            saveExecuteConfigs(context, new HashSet<>(keyToConfigs.values()));
        }
    }

    /**
     * Splits both times into 86,400,000 ms buckets: 90,000,000 and 170,000,000 both fall in bucket
     * 1.
     */
    public final boolean isSameDay(long currentTime, long lastFailTime) {
        long currentDay = currentTime / (24 * 60 * 60 * 1000);
        long failDay = lastFailTime / (24 * 60 * 60 * 1000);
        return currentDay == failDay;
    }

    public final List<Pair<Job, JobResult>> runJobsAndWait(
            List<Pair<Job, JobRecord>> jobs, final JobEvent reason) throws InterruptedException {
        final List<Pair<Job, JobResult>> results = new LinkedList<>();
        // One count per job, so an empty list returns at once with no results.
        final CountDownLatch latch = new CountDownLatch(jobs.size());
        for (final Pair<Job, JobRecord> pair : jobs) {
            executeJob(pair.first, pair.second, reason, new JobListener() {
                @Override
                public void onComplete(JobResult... result) {
                    results.add(new Pair<>(pair.first, result[0]));
                    // Also clears the map entry here, because a skipped job never runs the task
                    // runnable that would remove it.
                    runningJobs.remove(pair.first.key);
                    latch.countDown();
                }
            });
        }
        latch.await();
        return results;
    }

    /**
     * Wake-lock jobs all finish before the others start, and their results come first in the
     * returned list.
     */
    public final List<Pair<Job, JobResult>> runJobsWithWakeLock(List<Pair<Job, JobRecord>> jobs,
            final JobEvent reason) throws InterruptedException {
        List<Pair<Job, JobResult>> results = new LinkedList<>();
        List<Pair<Job, JobRecord>> jobsHoldWakeLock = new LinkedList<>();
        List<Pair<Job, JobRecord>> jobsNoWakeLock = new LinkedList<>();
        for (Pair<Job, JobRecord> job : jobs) {
            if (job.first.needWakeLock) {
                jobsHoldWakeLock.add(job);
            } else {
                jobsNoWakeLock.add(job);
            }
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wakeLock = powerManager
            .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ":FindDeviceJobExecutorWakeLock");
        Logger.info("ACQUIRE wake lock --START--");
        wakeLock.acquire();
        // The finally block releases the lock even if waiting is interrupted; the jobs without a
        // wake lock are then not run.
        try {
            results.addAll(runJobsAndWait(jobsHoldWakeLock, reason));
        } finally {
            wakeLock.release();
            Logger.info("RELEASE wake lock ---END---");
        }
        results.addAll(runJobsAndWait(jobsNoWakeLock, reason));
        return results;
    }
}
