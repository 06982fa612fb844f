/*
 * Fetches the system JobScheduler from the given context's system services.
 */
package com.xiaomi.finddevice.common.util;

import android.app.job.JobScheduler;
import android.content.Context;

public class JobUtil {
    public static JobScheduler getJobScheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
