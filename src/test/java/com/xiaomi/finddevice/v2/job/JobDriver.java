package com.xiaomi.finddevice.v2.job;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.os.Looper;
import android.os.PersistableBundle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.OpenOrCloseOperationHelper;
import findcloud.FindCloudServer;

/**
 * Runs what Android runs for the app in the background: the main looper, the app's own services
 * it asked to start, and the batch job (JobScheduler id 31) once it is due.
 */
public final class JobDriver {
    private JobDriver() {
    }

    /** Runs the main looper and, as Android does, the app's own services that it asked to start. */
    public static void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        com.xiaomi.finddevice.coreserver.MissionDriver.runStartedServices();
        Thread.sleep(50);
    }

    /** The user turns Find Device on (as TurnFindDeviceOnJobTest); returns once the open task is done. */
    public static void turnFindDeviceOn(FindCloudServer server) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OpenOrCloseOperationHelper helper = new OpenOrCloseOperationHelper(activity,
                new OpenOrCloseOperationHelper.OpenOrCloseOperationHelperListener() {
                });
        helper.openPhoneFind(helper, false);
        for (int i = 0; i < 600 && server.requests("/mic/find/v6.0/identified/user/share/setting/update").isEmpty(); i++) {
            idle();
        }
    }

    /**
     * As the system does when job 31 is due: starts BatchJobService with its parameters and waits
     * until the service reports the job finished. Returns false if no job 31 was pending.
     */
    public static boolean runBatchJob() throws Exception {
        idle();
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        JobInfo pending = scheduler.getPendingJob(31);
        if (pending == null) {
            return false;
        }
        scheduler.cancel(31);
        BatchJobService service = Robolectric.buildService(BatchJobService.class).create().get();
        JobParameters parameters = new JobParameters(null, null, pending.getId(), new PersistableBundle(),
                null, null, 0, false, false, false, null, null, null);
        if (service.onStartJob(parameters)) {
            for (int i = 0; i < 1200 && !shadowOf(service).getIsJobFinished(); i++) {
                idle();
            }
        }
        idle();
        return shadowOf(service).getIsJobFinished();
    }
}
