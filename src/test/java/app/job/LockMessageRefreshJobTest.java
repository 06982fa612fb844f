package app.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.v2.command.LostPhone;
import com.xiaomi.finddevice.v2.job.JobDriver;
import com.xiaomi.finddevice.v2.utils.FindDeviceKeyguardController;
import findcloud.FindCloudServer;

/**
 * Lock-screen message refresh: the lost-mode keyguard's message page, once created,
 * asks for the batch job; run by the job scheduler, UpdateLockMessageJob fetches the owner's
 * message from the cloud and the page shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class LockMessageRefreshJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void messagePageShowsTheOwnersMessageFetchedByTheBatchJob() throws Exception {
        FindCloudServer server = cloud.server();
        String fid = LostPhone.open(server);
        LostPhone.settle(server);
        server.device(fid).lockMessage = "Reward if found";
        server.device(fid).lockPhone = "+8613800000001";
        server.device(fid).sessionStatus = "locked";
        // The status manager locks this phone (performLockUnlockLocked): the keyguard shows its message page.
        FindDeviceKeyguardController.lock(RuntimeEnvironment.getApplication(), HostServices.ACCOUNT_USER_ID, null, null, null);
        LostPhone.waitFor(() -> words() != null);
        assertTrue(server.requests("/mic/find/v4/anonymous/device/message/lock").isEmpty());

        assertTrue("no batch job pending", JobDriver.runBatchJob());
        LostPhone.waitFor(() -> "Reward if found".contentEquals(words().getText()));

        assertEquals(1, server.requests("/mic/find/v4/anonymous/device/message/lock").size());
        assertEquals("Reward if found", words().getText().toString());
        assertTrue(((TextView) words().getRootView().findViewById(R.id.phone)).getText().toString().endsWith("+8613800000001"));
    }

    /** The owner's words on the keyguard window, or null when none is shown. */
    private static TextView words() {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(android.view.WindowManager.class));
        for (View view : windows.getViews()) {
            TextView words = view.findViewById(R.id.words);
            if (words != null) {
                return words;
            }
        }
        return null;
    }
}
