package com.xiaomi.finddevice.v2.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.FutureTask;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.coreserver.MissionDriver;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.mipush.sdk.MiPushMessage;

/**
 * Apple device separation alert: the cloud pushes "apple.device.separate", sealed
 * with AES-GCM under the session key of this phone's binding; the push receiver opens it and shows
 * the left-behind notification for the owner's device (from the device list the phone keeps) with
 * its name and address.
 */
@RunWith(RobolectricTestRunner.class)
public class AppleSeparationJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void sealedSeparationPushShowsLeftBehindNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        HostServices.addAccount(app);
        MissionDriver.turnFindDeviceOn(cloud.server());
        byte[] sessionKey = cloud.server().boundDevices(HostServices.ACCOUNT_USER_ID).get(0).sessionKey;

        // The owner's AirPods are bound on the cloud, which tells the phone that the device list changed.
        String airpods = cloud.server().bindDevice(HostServices.ACCOUNT_USER_ID, "apple_airpods", "AirPods Pro").fid;
        push(app, new JSONObject().put("type", "notice").put("name", "device.list.update"));
        assertTrue(MissionDriver.idleUntil(() -> stored(airpods)));

        long msgId = 4242;
        String separation = new JSONObject().put("appleFid", airpods).put("appleDeviceName", "AirPods Pro")
                .put("address", "Main Street 5").put("latitude", 39.9).put("longitude", 116.4).put("type", "wgs84").toString();
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        gcm.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "AES"), new GCMParameterSpec(128,
                PushMessageReceiver.getAppleIvBytes(Long.parseLong(HostServices.ACCOUNT_USER_ID), msgId)));
        push(app, new JSONObject().put("type", "notice").put("name", "apple.device.separate")
                .put("msgId", msgId).put("userId", Long.parseLong(HostServices.ACCOUNT_USER_ID))
                .put("content", Base64.getEncoder().encodeToString(gcm.doFinal(separation.getBytes(StandardCharsets.UTF_8)))));

        assertTrue(MissionDriver.idleUntil(() -> leftBehind() != null));
        assertEquals("AirPods Pro was left behind near Main Street 5", leftBehind().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void eachLeftBehindNotificationOpensItsOwnDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        HostServices.addAccount(app);
        MissionDriver.turnFindDeviceOn(cloud.server());
        byte[] sessionKey = cloud.server().boundDevices(HostServices.ACCOUNT_USER_ID).get(0).sessionKey;
        String pro = cloud.server().bindDevice(HostServices.ACCOUNT_USER_ID, "apple_airpods", "AirPods Pro").fid;
        String max = cloud.server().bindDevice(HostServices.ACCOUNT_USER_ID, "apple_airpods", "AirPods Max").fid;
        push(app, new JSONObject().put("type", "notice").put("name", "device.list.update"));
        assertTrue(MissionDriver.idleUntil(() -> stored(pro) && stored(max)));

        // Both devices are left behind, one after the other; tapping each alert opens its own device.
        long msgId = 4300;
        for (String[] device : new String[][] {{pro, "AirPods Pro"}, {max, "AirPods Max"}}) {
            String separation = new JSONObject().put("appleFid", device[0]).put("appleDeviceName", device[1])
                    .put("address", "Main Street 5").put("latitude", 39.9).put("longitude", 116.4).put("type", "wgs84").toString();
            Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
            gcm.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "AES"), new GCMParameterSpec(128,
                    PushMessageReceiver.getAppleIvBytes(Long.parseLong(HostServices.ACCOUNT_USER_ID), ++msgId)));
            push(app, new JSONObject().put("type", "notice").put("name", "apple.device.separate")
                    .put("msgId", msgId).put("userId", Long.parseLong(HostServices.ACCOUNT_USER_ID))
                    .put("content", Base64.getEncoder().encodeToString(gcm.doFinal(separation.getBytes(StandardCharsets.UTF_8)))));
            assertTrue(MissionDriver.idleUntil(() -> leftBehind(device[1]) != null));
        }
        assertEquals(pro, shadowOf(leftBehind("AirPods Pro").contentIntent).getSavedIntent().getStringExtra("key_lost_notify_fid"));
        assertEquals(max, shadowOf(leftBehind("AirPods Max").contentIntent).getSavedIntent().getStringExtra("key_lost_notify_fid"));
    }

    /** The push service delivers a pass-through message from the cloud. */
    private static void push(Application app, JSONObject content) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(content.toString());
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("key_message", message));
    }

    /** Whether the device list in the app's database holds the device (read off the main thread, as Room wants). */
    private static boolean stored(String fid) {
        FutureTask<FDevice> read = new FutureTask<>(() -> DeviceListBusiness.getInstance().getDeviceByFidFromDB(fid));
        new Thread(read).start();
        try {
            return read.get() != null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The left-behind notification shown for the named device. */
    private static Notification leftBehind(String name) {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            if (("" + shown.extras.getString(Notification.EXTRA_TEXT)).startsWith(name + " was left behind")) {
                return shown;
            }
        }
        return null;
    }

    private static Notification leftBehind() {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            if ("Left-behind alert".equals(shown.extras.getString(Notification.EXTRA_TITLE))) {
                return shown;
            }
        }
        return null;
    }
}
