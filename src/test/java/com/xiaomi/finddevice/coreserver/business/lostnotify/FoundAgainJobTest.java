package com.xiaomi.finddevice.coreserver.business.lostnotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.devicestate.StateCache;
import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.coreserver.MissionDriver;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.mipush.sdk.MiPushMessage;
import findcloud.FindCloudServer;

/**
 * "Found again" notices: the owner turns on the notice for a tag that is away (the
 * detail card's switch), which the cloud keeps; when another phone finds the tag, the cloud pushes
 * foundBackNotify and this phone shows the retrieve notification, once.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundAgainJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void foundBackPushShowsTheRetrieveNotificationOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The tag is the owner's before the phone signs in, so every list the phone loads holds it
        // (a load of the turn-on fetched without it drops the tag's switch record when it lands).
        FindCloudServer.Device tagOnCloud = cloud.server().bindDevice(HostServices.ACCOUNT_USER_ID, "mi_tag", "Key tag");
        tagOnCloud.setLocation(39.9, 116.4, 20, System.currentTimeMillis() - 3_600_000);
        String tag = tagOnCloud.fid;
        JobRun.signInAndTurnOn(app);
        String phone = cloud.server().boundDevices(HostServices.ACCOUNT_USER_ID).stream()
                .filter(device -> !device.fid.equals(tag)).findFirst().get().fid;
        FDevice device = JobRun.device(tag);

        // The detail card reads the switch when it shows the tag (its record is cached by a mission), then the owner turns it on.
        LostNotifyBusiness.getInstance().getDeviceOnlineNotifyState(device, "0");
        assertTrue(MissionDriver.idleUntil(() -> StateCache.getInstance().getInfo(tag, "0") != null));
        LostNotifyBusiness.getInstance().switchDeviceOnlineNotifyState(device, true);
        assertTrue(MissionDriver.idleUntil(() -> Boolean.TRUE.equals(cloud.server().foundNotify(tag))));

        long found = System.currentTimeMillis();
        MiPushMessage message = new MiPushMessage();
        message.setContent(new JSONObject().put("type", "notice").put("name", "foundBackNotify").put("fid", tag)
                .put("componentIdList", new JSONArray().put("0")).put("targetFid", phone).put("foundedTimestamp", found).toString());
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("key_message", message));

        assertTrue(MissionDriver.idleUntil(() -> retrieve() != null));
        assertTrue(retrieve().extras.getString(Notification.EXTRA_TEXT).contains("Key tag"));
        // The notice is given once: the tag's switch is off again.
        assertEquals(0, StateCache.getInstance().getInfo(tag, "0").onlineNotifyStatus);
    }

    private static Notification retrieve() {
        Application app = RuntimeEnvironment.getApplication();
        for (Notification shown : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (app.getString(R.string.device_retrieve_notify_title).equals(shown.extras.getString(Notification.EXTRA_TITLE))) {
                return shown;
            }
        }
        return null;
    }
}
