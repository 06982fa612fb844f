package com.xiaomi.finddevice.v2.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.job.JobDriver;
import com.xiaomi.mipush.sdk.MiPushClient;
import findcloud.FindCloudServer;

/**
 * The push channel: the app's start registers MiPush, whose registration id arrives
 * at the manifest's PushMessageReceiver; the batch job then uploads it to the cloud and makes this
 * phone's fid the push user account.
 */
@RunWith(RobolectricTestRunner.class)
public class PushChannelJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void registrationIdIsStoredAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        HostServices.addAccount(app);
        FindCloudServer server = cloud.server();
        JobDriver.turnFindDeviceOn(server);

        JobDriver.runBatchJob();

        String regId = MiPushClient.getRegId(app);
        assertNotNull(regId);
        assertEquals(regId, MiPushChannel.getStoredRegId(app));
        List<FindCloudServer.Request> uploads = server.requests("/mic/find/v6.0/anonymous/device/push_token");
        assertFalse(uploads.isEmpty());
        FindCloudServer.Request upload = uploads.get(uploads.size() - 1);
        assertEquals("MIPUSH", upload.param("cloudsp_type"));
        assertEquals(regId, upload.param("cloudsp_token"));
        String fid = FindDeviceStatusManagerInternal.get(app).getFindDeviceInfo(app).fid;
        assertEquals(fid, upload.param("cloudsp_fid"));
        assertEquals(fid, MiPushChannel.getStoredUserAccount(app));
    }
}
