/*
 * Completion hook that receives finished results, one per job or one per pending reason.
 */
package com.xiaomi.finddevice.v2.job;

public interface OnJobExecuteCompletedCallback {
    void onJobExecuteCompleted(JobExecuteResult... jobExecuteResults);
}
