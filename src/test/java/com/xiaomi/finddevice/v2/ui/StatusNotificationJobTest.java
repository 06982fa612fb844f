package com.xiaomi.finddevice.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.firebase.messaging.RemoteMessage;
import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.v2.command.CommandReceiver;
import com.xiaomi.finddevice.v2.command.LostPhone;
import com.xiaomi.finddevice.v2.push.FcmMessageReceiver;
import findcloud.FindCloudServer;

/**
 * Typed status notifications: when the server asks this phone for the owner's
 * password, the verify notification (type 64) is posted and kept, and posted again when the
 * system has dropped it (as after a reboot). A command by SMS without its sender's address shows
 * the telephony fault notice.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusNotificationJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void verifyNotificationIsPostedAndShownAgain() throws Exception {
        FindCloudServer server = cloud.server();
        String fid = LostPhone.open(server);
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        server.device(fid).cmd = "password-verify";

        // The unlock command refreshes the status from the server, which now asks for the password.
        Robolectric.buildService(FcmMessageReceiver.class).create().get().onMessageReceived(
                new RemoteMessage("1", Map.of("payload", server.signedCommand(fid, "unlock").toString()), null));
        LostPhone.waitFor(() -> verifyTitle(notifications) != null);
        assertEquals(app.getString(R.string.sys_notification_async_verify_title), verifyTitle(notifications));

        notifications.cancelAll();
        FindDeviceSysNotificationReceiver.requestReshowAll(app);
        LostPhone.waitFor(() -> verifyTitle(notifications) != null);

        assertEquals(app.getString(R.string.sys_notification_async_verify_title), verifyTitle(notifications));
    }

    @Test
    public void smsCommandWithoutSenderShowsTheTelephonyFault() throws Exception {
        FindCloudServer server = cloud.server();
        String fid = LostPhone.open(server);
        Application app = RuntimeEnvironment.getApplication();

        // The system's SMS interception hands on a command whose sender address it lost.
        app.sendOrderedBroadcast(new Intent().setClass(app, CommandReceiver.class)
                .putExtra("android.intent.extra.finddevice.command_type", "sms")
                .putExtra("android.intent.extra.finddevice.command", server.smsCommand(fid, "n", "noise"))
                .putExtra("android.intent.extra.from_slotId", 0).putExtra("android.intent.extra.from_subId", 1), null);
        String fault = app.getString(R.string.find_device_telephony_fault, "empty from address");
        LostPhone.waitFor(() -> fault.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(fault, ShadowToast.getTextOfLatestToast());
    }

    private static String verifyTitle(NotificationManager notifications) {
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
            if (title != null && title.toString().equals(RuntimeEnvironment.getApplication()
                    .getString(R.string.sys_notification_async_verify_title))) {
                return title.toString();
            }
        }
        return null;
    }
}
