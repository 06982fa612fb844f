/*
 * Fetches the platform JobScheduler system service from a Context, cast to its type.
 */
package app.device.common;

import android.app.job.JobScheduler;
import android.content.Context;

public class JobSchedulerUtils {
  public static JobScheduler getJobScheduler(Context context) {
    return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
  }
}
