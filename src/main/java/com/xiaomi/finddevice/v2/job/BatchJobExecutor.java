/*
 * Runs every registered Job once for each pending execute reason kept in RebootClearStorage, on
 * AsyncTask background threads. executeAllJobs cancels earlier work and starts one batch task that
 * handles the reasons in order. For each reason it pairs the jobs with their saved configs, runs
 * wake-lock jobs and then the others, and blocks until each group reports back. It then stores the
 * refreshed configs and drops the reason if every job succeeded. The static storage helpers always
 * write on the main thread, so reads and updates of the stored reasons and configs are serialized
 * there.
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

import com.xiaomi.finddevice.v2.RebootClearStorage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import miui.cloud.common.XLogger;

/**
 * 管理一批Job的执行
 */
public class BatchJobExecutor {

    /**
     * Shared handler on the main looper. It delivers skipped-job results and moves storage writes
     * off background threads.
     */
    public static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final OnJobExecuteCompletedCallback mCallback;
    /**
     * Per-job tasks that are still running, keyed by job key and guarded by this object's monitor.
     * executeJob adds entries, each completion callback removes its own, and cancelAllJobs clears
     * them.
     */
    private final Map<String, BatchJobTask> mExecutingJobTasks;
    /**
     * The outer task that runs all reasons. Each call to executeAllJobs cancels and replaces it.
     */
    private BatchJobTask mBatchTask;

    public BatchJobExecutor(Context context, OnJobExecuteCompletedCallback callback) {
        mContext = context;
        mCallback = callback;
        mExecutingJobTasks = new HashMap<>();
    }

    /**
     * Interrupts every running per-job task and forgets it. mBatchTask is not touched here;
     * executeAllJobs cancels it separately.
     */
    public synchronized void cancelAllJobs() {
        if (mExecutingJobTasks.isEmpty()) {
            return;
        }

        XLogger.logi("cancel all jobs");
        for (BatchJobTask task : mExecutingJobTasks.values()) {
            task.cancel(true);
        }
        mExecutingJobTasks.clear();
    }

    /**
     * 先取消当前正在执行的任务，再在AsyncTask线程池中按等待执行的Reason依次执行所有Job
     */
    public synchronized void executeAllJobs() {
        XLogger.logi("request execute all jobs");
        if (mBatchTask != null) {
            mBatchTask.cancel(true);
            mBatchTask = null;
        }
        cancelAllJobs();

        // The list keeps stored order, so reasons run in the order they were added.
        final List<JobExecuteReason> jobExecuteReasons = getAllPendingJobExecuteReasons(mContext);
        XLogger.logi("execute reasons=" + jobExecuteReasons);
        // With nothing pending, the callback fires at once and no task is created.
        if (jobExecuteReasons.isEmpty()) {
            mCallback.onJobExecuteCompleted();
            return;
        }

        // Every slot starts as CANCELED for its reason. If the loop below is interrupted after,
        // say, the first of three reasons, slots 1 and 2 are still reported as CANCELED.
        final JobExecuteResult[] jobExecuteResults = new JobExecuteResult[jobExecuteReasons.size()];
        for (int i = 0; i < jobExecuteResults.length; i++) {
            if (jobExecuteResults[i] == null) {
                jobExecuteResults[i] = new JobExecuteResult(JobExecuteResult.Result.CANCELED, jobExecuteReasons.get(i));
            }
        }

        mBatchTask = new BatchJobTask(mContext, new BatchJobTask.BatchJobBgRunnable() {
            @Override
            public JobExecuteResult[] run() {
                try {
                    for (int i = 0; i < jobExecuteResults.length; i++) {
                        final JobExecuteReason reason = jobExecuteReasons.get(i);
                        // Reasons run one after another on the batch thread. Each call blocks
                        // until all of its jobs report back.
                        jobExecuteResults[i] = syncExecuteAllJobs(reason);
                    }
                } catch (InterruptedException e) {
                    XLogger.loge("interrupted");
                }
                return jobExecuteResults;
            }
        }, mCallback, jobExecuteResults);
        mBatchTask.execute();
    }

    private JobExecuteResult syncExecuteAllJobs(final JobExecuteReason reason) throws InterruptedException {
        // Saved configs are strings parsed by JobExecuteConfig.create and indexed by job key. A
        // job with no saved config is paired with null.
        final Set<String> configs = RebootClearStorage.get(mContext).getStringSet(KEY_BATCH_JOB_EXECUTE_CONFIGS, new HashSet<String>());
        XLogger.logi("execute all jobs for " + reason + " configs=" + configs);

        final List<Pair<Job, JobExecuteConfig>> jobsWithConfig = new LinkedList<>();
        final Map<String, JobExecuteConfig> refreshedConfigs = new HashMap<>();

        for (String config : configs) {
            JobExecuteConfig jobExecuteConfig = JobExecuteConfig.create(config);
            refreshedConfigs.put(jobExecuteConfig.jobKey, jobExecuteConfig);
        }
        for (Job job : JobFactory.createAll(mContext)) {
            jobsWithConfig.add(new Pair<>(job, refreshedConfigs.get(job.key)));
        }

        // allSuccess stays false once any job is not SUCCESS; later results cannot reset it.
        boolean allSuccess = true;
        Long expectRestartAfter = null;
        try {
            long etms = SystemClock.elapsedRealtime();
            for (Pair<Job, JobExecuteResult> pair : syncGroupAndExecuteJobs(jobsWithConfig, reason)) {
                if (allSuccess) {
                    allSuccess = pair.second.result == JobExecuteResult.Result.SUCCESS;
                }
                JobExecuteConfig oldConfig = refreshedConfigs.get(pair.first.key);
                long lastSuccessEtms;
                if (pair.second.result == JobExecuteResult.Result.SUCCESS) {
                    lastSuccessEtms = SystemClock.elapsedRealtime();
                } else {
                    // A failed or cancelled run keeps the previous success time, or -1 if the job
                    // never had a config.
                    lastSuccessEtms = oldConfig != null ? oldConfig.lastExecuteSuccessEtms : -1;
                }
                // Every config records this call's start time, not each job's finish time. Configs
                // for keys no longer produced by JobFactory stay in the map and are saved back
                // unchanged.
                refreshedConfigs.put(pair.first.key, new JobExecuteConfig(pair.first.key, etms, lastSuccessEtms, pair.second));

                // Takes the smallest non-null restart hint. For hints null, 5000, 2000, the value
                // stays null, becomes 5000, then becomes 2000. It stays null only if no job gives
                // a hint.
                if (expectRestartAfter == null) {
                    expectRestartAfter = pair.second.nullableExpectRestartAfterMs;
                } else if (pair.second.nullableExpectRestartAfterMs != null) {
                    expectRestartAfter = Math.min(expectRestartAfter, pair.second.nullableExpectRestartAfterMs);
                }
            }
            if (allSuccess) {
                XLogger.logi("jobs all success for " + reason);
                // 成功执行，移除等待执行的Reason
                removePendingJobExecuteReason(mContext, reason);
            } else {
                XLogger.logi("jobs not all success for " + reason);
            }
            return new JobExecuteResult(allSuccess ? JobExecuteResult.Result.SUCCESS : JobExecuteResult.Result.FAILED, reason, expectRestartAfter);
        } finally {
            // 保存配置
            saveAllJobExecuteConfig(mContext, new HashSet<>(refreshedConfigs.values()));
        }
    }

    /**
     * Results list wake-lock jobs first, then the others. Within each group they appear in
     * completion order.
     */
    private List<Pair<Job, JobExecuteResult>> syncGroupAndExecuteJobs(List<Pair<Job, JobExecuteConfig>> jobs, final JobExecuteReason reason) throws InterruptedException {
        final List<Pair<Job, JobExecuteResult>> jobResults = new LinkedList<>();
        final List<Pair<Job, JobExecuteConfig>> wakeLockJobs = new LinkedList<>();
        final List<Pair<Job, JobExecuteConfig>> otherJobs = new LinkedList<>();

        for (Pair<Job, JobExecuteConfig> pair : jobs) {
            if (pair.first.requireWakeLock) {
                wakeLockJobs.add(pair);
            } else {
                otherJobs.add(pair);
            }
        }

        PowerManager.WakeLock wakeLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ":FindDeviceJobExecutorWakeLock");
        XLogger.logi("ACQUIRE wake lock --START--");
        // A partial wake lock keeps the CPU running only while the wake-lock jobs run. It is
        // released in finally even if the wait is interrupted.
        wakeLock.acquire();
        try {
            // 需要WakeLock的Job在持有WakeLock期间执行
            jobResults.addAll(syncExecuteJobs(wakeLockJobs, reason));
        } finally {
            wakeLock.release();
            XLogger.logi("RELEASE wake lock ---END---");
        }
        // These jobs run after the lock is released, so the device may sleep during them.
        jobResults.addAll(syncExecuteJobs(otherJobs, reason));

        return jobResults;
    }

    private List<Pair<Job, JobExecuteResult>> syncExecuteJobs(List<Pair<Job, JobExecuteConfig>> jobs, final JobExecuteReason reason) throws InterruptedException {
        final List<Pair<Job, JobExecuteResult>> jobResults = new LinkedList<>();
        // One count per job. With an empty list, await returns at once and the result is empty.
        final CountDownLatch jobCompletedSignal = new CountDownLatch(jobs.size());
        for (final Pair<Job, JobExecuteConfig> pair : jobs) {
            executeJob(pair.first, pair.second, reason, new OnJobExecuteCompletedCallback() {
                @Override
                public void onJobExecuteCompleted(JobExecuteResult... jobExecuteResults) {
                    // Only the first result is read, because per-job tasks return one-element
                    // arrays.
                    jobResults.add(new Pair<>(pair.first, jobExecuteResults[0]));
                    synchronized (BatchJobExecutor.this) {
                        mExecutingJobTasks.remove(pair.first.key);
                    }
                    jobCompletedSignal.countDown();
                }
            });
        }
        // Blocks the calling background thread until every job's callback has run. An interrupt
        // here ends the wait and propagates as InterruptedException.
        jobCompletedSignal.await();
        return jobResults;
    }

    private void executeJob(final Job job, final JobExecuteConfig config, final JobExecuteReason reason, final OnJobExecuteCompletedCallback callback) {
        // Jobs that expect to be due more than 30 minutes (1,800,000 ms) from now are not run.
        // They still report through the callback so the latch is counted down.
        if (job.expectExecuteAfterMs(mContext, config, reason) > 30 * 60 * 1000) {
            XLogger.logi("skip execute job " + job.key);
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A skipped job counts as SUCCESS and carries over the data from its last
                    // result. This keeps it from blocking removal of the reason.
                    JobExecuteResult result = new JobExecuteResult(JobExecuteResult.Result.SUCCESS, reason);
                    if (config != null && config.lastExecuteResult != null) {
                        result.putAll(config.lastExecuteResult);
                    }
                    callback.onJobExecuteCompleted(result);
                }
            });
        } else {
            XLogger.logi("request execute job " + job.key);
            // Both fallback results are built up front with the last result's data. Failure and
            // cancellation then still carry that data.
            final JobExecuteResult failedResult = new JobExecuteResult(JobExecuteResult.Result.FAILED, reason);
            final JobExecuteResult canceledResult = new JobExecuteResult(JobExecuteResult.Result.CANCELED, reason);
            if (config != null && config.lastExecuteResult != null) {
                failedResult.putAll(config.lastExecuteResult);
                canceledResult.putAll(config.lastExecuteResult);
            }
            BatchJobTask task = new BatchJobTask(mContext, new BatchJobTask.BatchJobBgRunnable() {
                @Override
                public JobExecuteResult[] run() {
                    XLogger.logi("actual execute job " + job.key + ", config=" + config);
                    JobExecuteResult result;
                    try {
                        result = job.execute(mContext, config, reason);
                    } catch (Throwable e) {
                        XLogger.loge("execute job exception", e);
                        // Any Throwable from the job becomes FAILED, so the callback still fires
                        // and the latch cannot hang on a crashing job.
                        result = failedResult;
                    }
                    XLogger.logi("complete job " + job.key + ", " + result);
                    return new JobExecuteResult[]{result};
                }
            }, callback, new JobExecuteResult[]{canceledResult});
            // Stored before execute() under the lock, so a completion can never be removed ahead of it.
            synchronized (BatchJobExecutor.this) {
                mExecutingJobTasks.put(job.key, task);
                task.execute();
            }
        }
    }

    public static void saveAllJobExecuteConfig(final Context context, final Set<JobExecuteConfig> jobExecuteConfigs) {
        // Off the main thread, the same call is reposted to the main handler and the method
        // returns before anything is written.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    saveAllJobExecuteConfig(context, jobExecuteConfigs);
                }
            });
            return;
        }

        SharedPreferences.Editor edit = RebootClearStorage.get(context).edit();
        Set<String> configs = new HashSet<>();
        for (JobExecuteConfig config : jobExecuteConfigs) {
            // Each config is stored as its toString form, which syncExecuteAllJobs parses back
            // with JobExecuteConfig.create.
            configs.add(config.toString());
        }
        edit.putStringSet(KEY_BATCH_JOB_EXECUTE_CONFIGS, configs);
        // commit writes synchronously on the main thread.
        edit.commit();
    }

    public static void removePendingJobExecuteReason(final Context context, final JobExecuteReason jobExecuteReason) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    removePendingJobExecuteReason(context, jobExecuteReason);
                }
            });
            return;
        }

        List<JobExecuteReason> reasons = getAllPendingJobExecuteReasons(context);
        // Read-modify-write on the main thread. Only the first equal entry is removed; an absent
        // reason leaves the list unchanged.
        reasons.remove(jobExecuteReason);
        setAllPendingJobExecuteReasons(context, reasons);
    }

    public static void addPendingJobExecuteReason(final Context context, final JobExecuteReason jobExecuteReason) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    addPendingJobExecuteReason(context, jobExecuteReason);
                }
            });
            return;
        }

        List<JobExecuteReason> reasons = getAllPendingJobExecuteReasons(context);
        // Removing before appending moves an existing reason to the end instead of adding a second
        // copy.
        reasons.remove(jobExecuteReason);
        reasons.add(jobExecuteReason);
        setAllPendingJobExecuteReasons(context, reasons);
    }

    public static void setAllPendingJobExecuteReasons(final Context context, final List<JobExecuteReason> allReasons) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setAllPendingJobExecuteReasons(context, allReasons);
                }
            });
            return;
        }

        // Reasons are stored as one string joined with ", ", which getAllPendingJobExecuteReasons
        // splits again.
        RebootClearStorage.get(context).edit()
                .putString(KEY_BATCH_JOB_EXECUTE_REASONS, TextUtils.join(", ", allReasons))
                .commit();
    }

    /**
     * Returns a new mutable list on every call, so callers may edit it. A missing or empty value
     * gives an empty list. Each part is turned back into a reason with JobExecuteReason.valueOf.
     */
    public static List<JobExecuteReason> getAllPendingJobExecuteReasons(Context context) {
        String string = RebootClearStorage.get(context).getString(KEY_BATCH_JOB_EXECUTE_REASONS, null);
        List<JobExecuteReason> jobExecuteReasons = new LinkedList<>();
        if (TextUtils.isEmpty(string)) {
            return jobExecuteReasons;
        }
        for (String split : string.split(", ")) {
            jobExecuteReasons.add(JobExecuteReason.valueOf(split));
        }
        return jobExecuteReasons;
    }

    // 保存JobConfig的Key
    private static final String KEY_BATCH_JOB_EXECUTE_CONFIGS = "batch_job_execute_configs";

    // 保存需要执行的Reason的Key
    private static final String KEY_BATCH_JOB_EXECUTE_REASONS = "batch_job_execute_reasons";
}
