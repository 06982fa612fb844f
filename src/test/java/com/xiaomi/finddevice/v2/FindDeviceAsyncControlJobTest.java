package com.xiaomi.finddevice.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;

/**
 * Find Device turned on and off at the system's request: the service declared for
 * the actions com.xiaomi.finddevice.async.open/close binds this phone on the cloud, then unbinds it.
 */
@RunWith(RobolectricTestRunner.class)
public class FindDeviceAsyncControlJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void openThenCloseBindAndUnbindThisPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        HostServices.addAccount(app);

        start(app, "com.xiaomi.finddevice.async.open");
        JobRun.until("this phone bound", () -> cloud.server().boundDevices(HostServices.ACCOUNT_USER_ID).size() == 1
                && FindDeviceStatusManagerInternal.get(app).isLastStatusOpen());
        String fid = cloud.server().boundDevices(HostServices.ACCOUNT_USER_ID).get(0).fid;
        // off the main thread, as a caller of the status service reads it: a running cloud-config fetch holds the status
        // lock while its account-service bind waits for the main thread
        assertEquals(fid, JobRun.onBackground(() -> FindDeviceStatusManagerInternal.get(app).getFindDeviceInfo(app).fid));

        start(app, "com.xiaomi.finddevice.async.close");
        JobRun.until("this phone unbound", () -> cloud.server().boundDevices(HostServices.ACCOUNT_USER_ID).isEmpty()
                && !FindDeviceStatusManagerInternal.get(app).isLastStatusOpen());
        assertFalse(cloud.server().device(fid).bound);
    }

    /** Starts the service the manifest declares for the action, as the system's startService does. */
    private static void start(Application app, String action) throws Exception {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        ResolveInfo service = app.getPackageManager().resolveService(intent, 0);
        intent.setClassName(app, service.serviceInfo.name);
        Robolectric.buildService(Class.forName(service.serviceInfo.name).asSubclass(Service.class), intent)
                .create().startCommand(0, 1);
    }
}
