/*
 * Callback that receives job results as varargs, so it may be called with one, several or zero
 * results.
 */
package job;

import com.xiaomi.finddevice.v2.job.JobResult;

/**
 * 工作监听
 *
 */
public interface JobListener {
    void onComplete(JobResult... results);
}
