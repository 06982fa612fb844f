/*
 * Drives push registration as a job with its own retry schedule. Each run applies the push channel
 * and returns FAILED, storing in the result an incremented retry count and the elapsedRealtime
 * moment of the next attempt. getDelayMillis reads both values back from the previous record. It
 * returns Long.MAX_VALUE while the user is locked, once the current channel reports it is
 * registered, or after ten retries.
 */
package app.job;

import android.content.Context;
import android.os.SystemClock;

import app.proxy.Logger;
import app.telephony.DeviceUnlockUtil;

import com.xiaomi.finddevice.v2.job.JobResult;
import com.xiaomi.finddevice.v2.push.PushChannelFactory;

import job.Job;
import job.JobEvent;
import job.JobRecord;

public class RegisterPushJob extends Job {

    public static final long RETRY_INTERVAL_MILLIS = 5 * 60 * 1000L;
    public static final long MAX_RETRY_TIMES = 10;

    public static final String RETRY_TIMES_KEY = "retry_times";
    public static final String EXPECT_EXECUTE_AT_KEY = "expect_execute_at_etms";


    public RegisterPushJob() {
        super("RegisterPush", true);
    }

    /**
     * Any failure, such as a null record, a null map or a missing key, reads as 0, so the first
     * run counts from zero.
     */
    private static int getRetryTimes(JobRecord config) {
        try {
            return Integer.parseInt(config.lastExecuteResult.get(RETRY_TIMES_KEY));
        } catch (Throwable ignore) {
            return 0;
        }
    }


    private static long getExpectExecuteAt(JobRecord config) {
        try {
            return Long.parseLong(config.lastExecuteResult.get(EXPECT_EXECUTE_AT_KEY));
        } catch (Throwable ignore) {
            return 0;
        }
    }

    @Override
    public JobResult execute(Context context, JobRecord lastExecuteRecord, JobEvent event) {

        PushChannelFactory.applyChannel(context);

        // we handle the retry: schedule next round and skip this round
        int retryTimes = getRetryTimes(lastExecuteRecord) + 1;
        // Back-off grows linearly with the attempt number: a stored count of 2 becomes 3, so the
        // next attempt is expected 3 × 5 min = 15 min from now.
        long expectExecuteAt = SystemClock.elapsedRealtime() + retryTimes * RETRY_INTERVAL_MILLIS;

        JobResult result = new JobResult(JobResult.ResultStatus.FAILED, event);
        result.put(RETRY_TIMES_KEY, String.valueOf(retryTimes));
        result.put(EXPECT_EXECUTE_AT_KEY, String.valueOf(expectExecuteAt));
        Logger.debug("register push and schedule next time check, ignore result");
        return result;
    }

    @Override
    public long getDelayMillis(Context context, JobRecord lastExecuteRecord, JobEvent event) {

        if (!DeviceUnlockUtil.isUserUnlocked2(context)) {
            Logger.info("user locked, skip");
            return Long.MAX_VALUE;
        }

        if (PushChannelFactory.getCurrentChannel(context).isRegistered(context)) {
            Logger.info("hasRegister skip this round");
            return Long.MAX_VALUE;
        }

        if (getRetryTimes(lastExecuteRecord) >= MAX_RETRY_TIMES) {
            Logger.debug(">= MAX_RETRY_TIMES");
            return Long.MAX_VALUE;
        }

        switch (event) {
            case DEVICE_USER_UNLOCKED:
                return 0;
            case AUTO_START:
                // Remaining wait until the stored moment, clamped at 0; a missing value reads as
                // 0, so the job runs at once.
                return Math.max(0, getExpectExecuteAt(lastExecuteRecord) - SystemClock.elapsedRealtime());
            default:
                return Long.MAX_VALUE;
        }
    }
}
