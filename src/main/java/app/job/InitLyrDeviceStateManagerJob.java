/*
 * Brings up the device-state manager, the watch command subscription and the watch-seeker client
 * server, and treats the job as done only when the manager and the subscription both report ready.
 * On failure, execute returns FAILED with a delay that grows by RETRY_INTERVAL_MS per attempt. It
 * also stores the attempt count and the elapsed-realtime instant at which it expects to run again.
 * getDelayMillis runs the job at once on user unlock unless it is already ready. On lyra service
 * death it resets both singletons and runs the job, and on AUTO_START it honours the stored retry
 * cap and the remaining wait.
 */
package app.job;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.WatchSeekerBusiness;
import com.xiaomi.finddevice.v2.job.JobResult;

import app.command.CmdManagerLyrWatch;
import app.proxy.Logger;
import devicepair.state.LyrDeviceStateManager;
import job.Job;
import job.JobEvent;
import job.JobRecord;

/**
 * Initializes LyrDeviceStateManager and the watch command subscription, retrying with a growing
 * delay while either of them is not ready.
 */
public class InitLyrDeviceStateManagerJob extends Job {
    public static final String TAG = "InitLyrDeviceStateManagerJob";

    public static final String RETRY_TIMES_KEY = "retry_times";
    public static final String EXECUTE_AT_KEY = "expect_execute_at_etms";

    /**
     * The n-th failure waits n times this interval: 10 s, then 20 s, then 30 s, and so on.
     */
    public static final long RETRY_INTERVAL_MS = 1000L * 10;

    /**
     * Enforced only for AUTO_START; unlock and service-death events still run the job after the
     * cap is reached.
     */
    public static final long MAX_RETRY_TIMES = 10;

    public InitLyrDeviceStateManagerJob() {
        super("InitLyrDeviceStateManagerJob", false);
    }

    @Override
    public JobResult execute(Context context, @Nullable JobRecord jobRecord, JobEvent jobEvent) {
        Logger.info(TAG, "execute: initializing LyrDeviceStateManager, reason=" + jobEvent);
        LyrDeviceStateManager lyrDeviceStateManager = LyrDeviceStateManager.getInstance();
        CmdManagerLyrWatch cmdManager = CmdManagerLyrWatch.getInstance();
        // The init calls run on every execution, and readiness is read back from both singletons
        // afterwards instead of from these calls' return values.
        lyrDeviceStateManager.init(); // registerChannelListener
        cmdManager.initSubscription();
        // The outcome of this call is not part of the success check.
        WatchSeekerBusiness.getInstance().initClientServer();
        boolean lyrReady = lyrDeviceStateManager.isInitialized();
        boolean cmdReady = cmdManager.isSubscribed();
        Logger.debug("isLyrReady:" + lyrReady + ",isCmdReady:"+cmdReady);
        boolean success = lyrReady && cmdReady;
        if (success) {
            Logger.info(TAG, "execute: LyrDeviceStateManager initialized successfully");
            return new JobResult(JobResult.ResultStatus.SUCCESS, jobEvent);
        }

        Logger.error(TAG, "execute: init() returned false, registerChannelListener failed");
        // The stored count plus one: a record holding "2" gives retryTimes 3 and a delay of 30000
        // ms.
        int retryTimes = getRetryTimes(jobRecord) + 1;
        long delay = retryTimes * RETRY_INTERVAL_MS;
        // Elapsed realtime keeps counting through deep sleep and ignores wall-clock changes, so
        // the stored target stays comparable with the value getDelayMillis reads.
        long executeAt = SystemClock.elapsedRealtime() + delay;
        JobResult result = new JobResult(JobResult.ResultStatus.FAILED, jobEvent, delay);
        result.put(RETRY_TIMES_KEY, String.valueOf(retryTimes));
        result.put(EXECUTE_AT_KEY, String.valueOf(executeAt));
        Logger.info(TAG, "execute: failed, will retry after " + delay + "ms, retryTimes=" + retryTimes);
        return result;
    }

    @Override
    public long getDelayMillis(Context context, @Nullable JobRecord jobRecord, JobEvent jobEvent) {
        // On unlock, the retry cap and the stored wait are not consulted.
        if (jobEvent == JobEvent.DEVICE_USER_UNLOCKED) {
            if (isInitialized()) {
                Logger.info(TAG, "already initialized, skip");
                return Long.MAX_VALUE;
            }
            return 0;
        }

        if (jobEvent == JobEvent.LYRA_SERVICE_DEATH) {
            // Clearing both ready flags here makes isInitialized report false until an execute
            // succeeds again.
            LyrDeviceStateManager.getInstance().resetInitialized();
            CmdManagerLyrWatch.getInstance().reset();
            Logger.info(TAG, "lyra service dead! reset init flag!");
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
            // After MAX_RETRY_TIMES recorded failures, AUTO_START no longer schedules the job.
            if (getRetryTimes(jobRecord) >= MAX_RETRY_TIMES) {
                Logger.info(TAG, "retry times >= MAX_RETRY_TIMES, skip");
                return Long.MAX_VALUE;
            }
            long executeAt = getExecuteAt(jobRecord);
            // A value of 0 means no target or an unparsable one. A target already passed also
            // yields 0, while a target of 50000 with a current value of 42000 yields 8000 ms.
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

    /**
     * Both flags must be set; either one alone counts as not ready.
     */
    public final boolean isInitialized() {
        LyrDeviceStateManager lyrDeviceStateManager = LyrDeviceStateManager.getInstance();
        CmdManagerLyrWatch cmdManager = CmdManagerLyrWatch.getInstance();
        return lyrDeviceStateManager.isInitialized() && cmdManager.isSubscribed();
    }

    /**
     * Returns 0 when the record, the result or the key is missing, or when the text does not
     * parse.
     */
    private static long getExecuteAt(@Nullable JobRecord jobRecord) {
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

    /**
     * Falls back to 0 in the same cases, so an unparsable count makes execute start counting again
     * at 1.
     */
    private static int getRetryTimes(@Nullable JobRecord jobRecord) {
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
