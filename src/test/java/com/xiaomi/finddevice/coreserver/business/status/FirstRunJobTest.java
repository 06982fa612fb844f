package com.xiaomi.finddevice.coreserver.business.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bluetooth.AppPrefs;
import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.coreserver.MissionDriver;
import findcloud.FindCloudServer;

/**
 * First run and status sync: the app's first start stores that it has run and, on
 * that first run, syncs this phone's Find Device status with the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunJobTest {
    private static final String STATUS = "/mic/find/v6.2/anonymous/device/status";

    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void firstStartStoresFlagAndSyncsStatus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        HostServices.addAccount(app);
        FindCloudServer server = cloud.server();
        assertTrue(AppPrefs.getAppFirstRun(app));

        assertTrue(MissionDriver.idleUntil(() -> !server.requests(STATUS).isEmpty()));
        assertFalse(AppPrefs.getAppFirstRun(app));
        // The sync asked for the status of the credential that it registered for the account.
        FindCloudServer.Request register = server.requests("/mic/find/v4/identified/device/register").get(0);
        assertEquals(HostServices.ACCOUNT_USER_ID, register.userId());
        assertEquals(server.device(server.requests(STATUS).get(0).fid()).devId, register.param("cloudsp_devId"));
    }

    @Test
    public void syncAskedAgainBeforeItsJobRunsStillSyncs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        HostServices.addAccount(app);
        FindCloudServer server = cloud.server();
        // Not the first start, so only the two asks below sync.
        AppPrefs.setAppFirstRun(app);

        StatusBusiness.getInstance().syncDeviceStatus();
        StatusBusiness.getInstance().syncDeviceStatus();
        assertTrue(MissionDriver.idleUntil(() -> !server.requests(STATUS).isEmpty()));
    }
}
