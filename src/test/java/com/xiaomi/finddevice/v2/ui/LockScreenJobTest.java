package com.xiaomi.finddevice.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.RemoteMessage;
import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.command.LostPhone;
import com.xiaomi.finddevice.v2.push.FcmMessageReceiver;
import findcloud.FindCloudServer;

/**
 * The lost-mode lock screen (JOBS.md D.2): the owner's lock command locks this phone and shows the
 * keyguard window with the owner's message; the unlock command removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void lockShowsTheOwnersMessageAndUnlockRemovesIt() throws Exception {
        FindCloudServer server = cloud.server();
        String fid = LostPhone.open(server);
        LostPhone.settle(server);
        Application app = RuntimeEnvironment.getApplication();
        server.device(fid).lockMessage = "Please call me, this phone is lost";
        server.device(fid).lockPhone = "+8613800000001";
        FcmMessageReceiver fcm = Robolectric.buildService(FcmMessageReceiver.class).create().get();

        fcm.onMessageReceived(new RemoteMessage("1", Map.of("payload", server.signedCommand(fid, "lock").toString()), null));
        LostPhone.waitFor(() -> LostPhone.keyguardText() != null && LostPhone.keyguardText().contains("Please call me"));

        assertTrue(FindDeviceStatusManagerInternal.get(app).isLocked(app));
        assertTrue(LostPhone.keyguardText().contains("+8613800000001"));

        fcm.onMessageReceived(new RemoteMessage("2", Map.of("payload", server.signedCommand(fid, "unlock").toString()), null));
        LostPhone.waitFor(() -> LostPhone.keyguardText() == null);

        assertFalse(FindDeviceStatusManagerInternal.get(app).isLocked(app));
        assertEquals(null, LostPhone.keyguardText());
    }
}
