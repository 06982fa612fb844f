package app.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device.common.TimeUtils;
import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.RebootClearStorage;
import com.xiaomi.finddevice.v2.job.JobDriver;
import findcloud.FindCloudServer;

/**
 * Server time sync: after boot the batch job's SyncTimeJob asks the cloud's time
 * (TIME, plain HTTP) and keeps it with the elapsed time of the request, from which TimeUtils tells
 * the server's time.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTimeJobTest {
    private static final String TIME = "/mic/find/v3/anonymous/time";

    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void bootBatchKeepsTheCloudTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        HostServices.addAccount(app);
        FindCloudServer server = cloud.server();
        JobDriver.turnFindDeviceOn(server);
        String fid = JobRun.onBackground(() -> FindDeviceStatusManagerInternal.get(app).getFindDeviceInfo(app).fid);

        JobDriver.runBatchJob();

        List<FindCloudServer.Request> asked = server.requests(TIME);
        FindCloudServer.Request request = asked.get(asked.size() - 1);
        assertEquals(fid, request.param("cloudsp_fid"));
        assertEquals(HostServices.ACCOUNT_USER_ID, request.param("cloudsp_userId"));
        long cloudTime = RebootClearStorage.getCloudTime(app);
        assertTrue(Math.abs(cloudTime - System.currentTimeMillis()) < 24 * 3600_000L);
        assertTrue(RebootClearStorage.getFirstRequestTime(app) >= 0);
        long serverNow = TimeUtils.strictServerTime();
        assertTrue(serverNow >= cloudTime && serverNow - cloudTime < 60_000);
    }
}
