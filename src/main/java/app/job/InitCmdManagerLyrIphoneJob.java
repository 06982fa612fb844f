/*
 * Initializes the CmdManager singleton and, when that fails, schedules retries with a delay that
 * grows in equal steps. execute records the retry count and the absolute elapsed-realtime retry
 * time in its result. On AUTO_START, getDelayMillis reads both back from the last result to wait
 * out the remaining time, or to stop after MAX_RETRY_TIMES. DEVICE_USER_UNLOCKED runs it unless it
 * is already initialized, and LYRA_SERVICE_DEATH clears the manager's initialized flag before
 * running it; neither of these checks the retry cap.
 */
package app.job;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.xiaomi.finddevice.v2.job.JobResult;

import app.command.CmdManager;
import app.proxy.Logger;
import job.Job;
import job.JobEvent;
import job.JobRecord;

/**
 * Initializes CmdManagerLyrIphone and retries with a growing delay while initialization fails.
 */
public class InitCmdManagerLyrIphoneJob extends Job {
    public static final String TAG = "InitCmdManagerLyrIphoneJob";

    public static final String RETRY_TIMES_KEY = "retry_times";
    public static final String EXECUTE_AT_KEY = "expect_execute_at_etms";

    public static final long RETRY_INTERVAL_MS = 1000L * 60 * 5;

    /**
     * The tenth failure stores a count of 10, after which AUTO_START returns Long.MAX_VALUE.
     */
    public static final long MAX_RETRY_TIMES = 10;

    public InitCmdManagerLyrIphoneJob() {
        super("InitCmdManagerLyrIphone", false);
    }

    @Override
    public JobResult execute(Context context, @Nullable JobRecord jobRecord, JobEvent jobEvent) {
        Logger.info(TAG, "execute: initializing CmdManagerLyrIphone, reason=" + jobEvent);
        boolean success = CmdManager.getInstance().init();
        if (success) {
            Logger.info(TAG, "execute: CmdManagerLyrIphone initialized successfully");
            return new JobResult(JobResult.ResultStatus.SUCCESS, jobEvent);
        }

        Logger.error(TAG, "execute: init() returned false, registerChannelListener failed");
        // When the last result was a success, it holds no count, so this becomes 1.
        int retryTimes = getRetryTimes(jobRecord) + 1;
        // Example: the third failure in a row gives 3 * 300,000 = 900,000 ms, so the retry is due
        // 15 minutes later.
        long delay = retryTimes * RETRY_INTERVAL_MS;
        long executeAt = SystemClock.elapsedRealtime() + delay;
        JobResult result = new JobResult(JobResult.ResultStatus.FAILED, jobEvent, delay);
        result.put(RETRY_TIMES_KEY, String.valueOf(retryTimes));
        result.put(EXECUTE_AT_KEY, String.valueOf(executeAt));
        Logger.info(TAG, "execute: failed, will retry after " + delay + "ms, retryTimes=" + retryTimes);
        return result;
    }

    @Override
    public long getDelayMillis(Context context, @Nullable JobRecord jobRecord, JobEvent jobEvent) {
        if (jobEvent == JobEvent.DEVICE_USER_UNLOCKED) {
            if (isInitialized()) {
                Logger.info(TAG, "already initialized, skip");
                return Long.MAX_VALUE;
            }
            return 0;
        }

        if (jobEvent == JobEvent.LYRA_SERVICE_DEATH) {
            // Clearing the flag first makes isInitialized false, so later DEVICE_USER_UNLOCKED and
            // AUTO_START events run the job again instead of skipping it.
            CmdManager.getInstance().resetInitialized();
            return 0;
        }

        if (jobEvent == JobEvent.AUTO_START) {
            if (isInitialized()) {
                Logger.info(TAG, "already initialized, skip AUTO_START");
                return Long.MAX_VALUE;
            }
            // if ready to execute and job last executed success, skip
            if (jobRecord != null && jobRecord.lastExecuteResult != null
                    && jobRecord.lastExecuteResult.result == JobResult.ResultStatus.SUCCESS) {
                if (isInitialized()) {
                    return Long.MAX_VALUE;
                }
            }
            // The cap is checked before the stored time, so a capped job is not scheduled even
            // after its retry time has passed.
            if (getRetryTimes(jobRecord) >= MAX_RETRY_TIMES) {
                Logger.info(TAG, "retry times >= MAX_RETRY_TIMES, skip");
                return Long.MAX_VALUE;
            }
            long executeAt = getExecuteAt(jobRecord);
            // 0 means the stored time is missing or could not be parsed, so the job runs at once.
            if (executeAt > 0) {
                long remaining = executeAt - SystemClock.elapsedRealtime();
                if (remaining > 0) {
                    return remaining;
                }
            }
            return 0;
        }

        return Long.MAX_VALUE;
    }

    public final boolean isInitialized() {
        return CmdManager.getInstance().isInitialized();
    }

    /**
     * Parse failures are swallowed and read as 0, the same as a missing value.
     */
    public static long getExecuteAt(@Nullable JobRecord jobRecord) {
        long executeAt = 0;
        try {
            if (jobRecord != null && jobRecord.lastExecuteResult != null) {
                String executeAtStr = jobRecord.lastExecuteResult.get(EXECUTE_AT_KEY);
                if (executeAtStr != null) {
                    executeAt = Long.parseLong(executeAtStr);
                }
            }
        } catch (Throwable e) {
            // ignored
        }
        return executeAt;
    }

    public static int getRetryTimes(@Nullable JobRecord jobRecord) {
        try {
            if (jobRecord != null && jobRecord.lastExecuteResult != null) {
                String retryTimesStr = jobRecord.lastExecuteResult.get(RETRY_TIMES_KEY);
                if (retryTimesStr != null) {
                    return Integer.parseInt(retryTimesStr);
                }
            }
        } catch (Throwable e) {
            // ignored
        }
        return 0;
    }
}
