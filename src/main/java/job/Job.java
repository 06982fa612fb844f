/*
 * Abstract unit of work named by a string key; subclasses supply both how it runs and how long to
 * wait before running, each given the context, the job's last JobRecord and the JobEvent being
 * handled.
 */
package job;

import android.content.Context;

import com.xiaomi.finddevice.v2.job.JobResult;

/**
 * 工作
 */
public abstract class Job {
    public static final long NO_TIMEOUT = 0;
    public static final long MAX_TIMEOUT = Long.MAX_VALUE;

    public final String key;
    /**
     * Only stored and printed in this class; subclasses pass it through the constructor.
     */
    public final boolean needWakeLock;

    public Job(String key, boolean needWakeLock) {
        this.key = key;
        this.needWakeLock = needWakeLock;
    }

    /**
     * 执行工作并返回执行结果
     */
    public abstract JobResult execute(Context context, JobRecord jobRecord, JobEvent event);

    /**
     * 获取延迟毫秒数
     */
    public abstract long getDelayMillis(Context context, JobRecord jobRecord, JobEvent event);

    @Override
    public String toString() {
        // Prints e.g. "Job[sync] needWakeLock=true" for key "sync".
        return "Job[" + key + "] needWakeLock=" + needWakeLock;
    }

}
