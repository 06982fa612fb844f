package com.xiaomi.finddevice.v2.job;

import android.content.Context;

/**
 * One unit of work the batch executor runs for a JobExecuteReason. key ties the job to its saved
 * JobExecuteConfig; jobs with requireWakeLock run while the executor holds a partial wake lock.
 */
public abstract class Job {
    public final String key;
    public final boolean requireWakeLock;

    public Job(String key, boolean requireWakeLock) {
        this.key = key;
        this.requireWakeLock = requireWakeLock;
    }

    /**
     * How long after now this job wants to run for this reason; the executor skips it, reporting
     * its last result, when the answer is beyond 30 minutes (Long.MAX_VALUE means "not for this
     * reason").
     */
    public abstract long expectExecuteAfterMs(Context context, JobExecuteConfig config, JobExecuteReason reason);

    /**
     * Runs on a background thread and blocks until done.
     */
    public abstract JobExecuteResult execute(Context context, JobExecuteConfig config, JobExecuteReason reason);

    @Override
    public String toString() {
        return "Job{key=" + key + ", requireWakeLock=" + requireWakeLock + '}';
    }
}
