package com.xiaomi.finddevice.v2.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.RemoteMessage;
import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.v2.command.LostPhone;
import com.xiaomi.finddevice.v2.push.FcmMessageReceiver;
import com.xiaomi.finddevice.v2.receiver.ProvisionCompleteReceiver;
import com.xiaomi.finddevice.v2.ui.FindDeviceKeyguardControlReceiver;
import findcloud.FindCloudServer;

/**
 * The lock check: on a locked phone whose keyguard was taken down without the
 * server, the end of setup (ProvisionCompleteReceiver -> CheckTask) puts the lock screen back.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckLockJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void provisionCompleteReappliesTheLock() throws Exception {
        FindCloudServer server = cloud.server();
        String fid = LostPhone.open(server);
        LostPhone.settle(server);
        Application app = RuntimeEnvironment.getApplication();
        server.device(fid).lockMessage = "Lost phone";
        Robolectric.buildService(FcmMessageReceiver.class).create().get().onMessageReceived(
                new RemoteMessage("1", Map.of("payload", server.signedCommand(fid, "lock").toString()), null));
        LostPhone.waitFor(() -> LostPhone.keyguardText() != null && LostPhone.keyguardText().startsWith("Lost phone"));
        // The keyguard alone is told to go away (its control service is open to the system).
        app.startService(new Intent("miui.cloud.finddevice.keyguard.UNLOCK").setClass(app, FindDeviceKeyguardControlReceiver.class));
        LostPhone.waitFor(() -> LostPhone.keyguardText() == null);
        assertEquals(null, LostPhone.keyguardText());

        app.sendBroadcast(new Intent("android.provision.action.PROVISION_COMPLETE").setClass(app, ProvisionCompleteReceiver.class));
        LostPhone.waitFor(() -> LostPhone.keyguardText() != null);

        assertTrue(LostPhone.keyguardText().startsWith("Lost phone"));
    }
}
