package com.xiaomi.finddevice.v2.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.v2.RebootClearStorage;
import findcloud.FindCloudServer;
import job.Job;
import job.JobRecord;
import job.JobRegistry;

/**
 * The batch job runner: the app's start after boot, turning Find Device on and the
 * user's unlock (BOOT_COMPLETED) each leave a JobEvent; when JobScheduler runs job 31,
 * BatchJobService runs every job that JobRegistry registers for each event and keeps its record.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchJobServiceJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void batchRunsEachRegisteredJobForThePendingEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        HostServices.addAccount(app);
        FindCloudServer server = cloud.server();
        JobDriver.turnFindDeviceOn(server);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        int statusCalls = server.requests("/mic/find/v6.2/anonymous/device/status").size();

        assertTrue(JobDriver.runBatchJob());

        Map<String, JobRecord> records = new HashMap<>();
        for (String record : RebootClearStorage.get(app).getStringSet(BatchJobManager.PREF_EXECUTE_CONFIGS, null)) {
            records.put(JobRecord.fromJson(record).jobKey, JobRecord.fromJson(record));
        }
        for (Job job : JobRegistry.createJobs(app)) {
            assertNotNull(job.key, records.get(job.key));
        }
        // SyncTime (boot) succeeded; UpdateDeviceState (status changed) asked the cloud's status.
        assertTrue(records.get("SyncTime").lastExecuteSuccessEtms >= 0);
        assertTrue(server.requests("/mic/find/v6.2/anonymous/device/status").size() > statusCalls);
        // Jobs that failed here (no security-context service, no SIM) make the service ask again.
        assertFalse(BatchJobService.running);
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(31));
    }
}
