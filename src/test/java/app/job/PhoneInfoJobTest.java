package app.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.v2.RebootClearStorage;
import com.xiaomi.finddevice.v2.job.BatchJobManager;
import com.xiaomi.finddevice.v2.job.JobDriver;
import findcloud.FindCloudServer;
import job.JobRecord;
import miui.telephony.CloudTelephonyManager;

/**
 * Phone info and SIM activation: when the SIM's id is ready (X_SIM_SIMID_READY), the
 * batch job finds the SIM activated by the phone's activation service and uploads its phone ticket
 * with the SIM id, so the cloud knows the number for SMS locate.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneInfoJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void simReadyUploadsThePhoneTicket() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        HostServices.addAccount(app);
        FindCloudServer server = cloud.server();
        JobDriver.turnFindDeviceOn(server);
        JobDriver.runBatchJob();
        int uploads = server.requests("/mic/find/v4/anonymous/device/phone").size();
        HostServices.addActivatedSim(app, "89860318640220133897", "ticket-of-the-sim");

        app.sendBroadcast(new Intent("com.xiaomi.X_SIM_SIMID_READY").setPackage(app.getPackageName()));
        JobDriver.runBatchJob();

        List<FindCloudServer.Request> phone = server.requests("/mic/find/v4/anonymous/device/phone");
        assertTrue(phone.size() > uploads);
        JSONArray info = new JSONArray(phone.get(phone.size() - 1).param("cloudsp_phoneInfo"));
        assertEquals(1, info.length());
        JSONObject sim = info.getJSONObject(0);
        assertEquals("ticket-of-the-sim", sim.getString("phoneticket"));
        assertEquals(CloudTelephonyManager.getSimId(app, 0), sim.getString("imsi"));
        boolean activated = false;
        for (String record : RebootClearStorage.get(app).getStringSet(BatchJobManager.PREF_EXECUTE_CONFIGS, null)) {
            JobRecord job = JobRecord.fromJson(record);
            activated |= "ActivateSIMs".equals(job.jobKey) && "activated".equals(job.lastExecuteResult.get("1"));
        }
        assertTrue(activated);
    }
}
