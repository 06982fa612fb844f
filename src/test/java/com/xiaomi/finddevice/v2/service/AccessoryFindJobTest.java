package com.xiaomi.finddevice.v2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bluetooth.OfflineFindSettings;
import app.command.CmdManagerLyrWatch;

import com.xiaomi.finddevice.AppDriver;
import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.externalservice.FindBinderChannelDevice;
import com.xiaomi.finddevice.externalservice.IFindForExternalService;
import com.xiaomi.finddevice.v2.job.JobDriver;
import com.xiaomi.mi_connect_service.ContinuityService;
import com.xiaomi.mi_connect_service.LyraWatch;

import findcloud.FindCloudServer;
import wearable.protocol.CommandType;

/**
 * The watch companion app turns find on for its child watch through the external find service:
 * after the key exchange it asks, encrypted, to open find; the app reads the watch's
 * bind information over the watch app's binder channel, binds the accessory at the cloud, hands the
 * watch the cloud's BIND command, then turns offline finding on for it under a session key agreed
 * with the watch. Closing unbinds it at the cloud; a type the service does not take is refused.
 * The same for a Lyra watch, reached over the phone's continuity service (the watch's topic): find,
 * then offline find on and off, each asked by the companion app, then find off.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessoryFindJobTest {
    private static final String WATCH_MAC = "11:22:33:44:55:66";

    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void opensAndClosesFindForAChildWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.accounts.Account account = turnOn(app);
        FindBinderChannelDevice watch = new FindBinderChannelDevice(40071L, "xtc.watch.z9", "2.3.1", "Z9SN0071");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.xiaomi.finddevice.externalservice.IFindBinderChannel").setPackage("com.imibaby.client"),
                new ComponentName("com.imibaby.client", "FindBinderChannelService"), watch);
        CompanionApp companion = CompanionApp.connect(app, cloud.server());

        JSONObject opened = companion.call(IFindForExternalService::openAccessoryFind, new JSONObject()
                .put("loginAccount", account.name).put("accessoryType", "child_watch").put("edrAddress", WATCH_MAC)
                .put("modelName", "Kids watch Z9").put("skuId", "888280051").put("uniDid", "xiaairecf6"))
                .getJSONObject("data");
        assertTrue(opened.toString(), opened.getBoolean("executeResult"));
        FindCloudServer.Request bind = cloud.server().requests("/mic/find/v6.1/identified/accessory/bind").get(0);
        assertEquals("child_watch", bind.param("cloudsp_deviceType"));
        // the watch's own bind information (GET_BIND_INFO) reached the cloud
        assertEquals("xtc.watch.z9", bind.param("cloudsp_didModel"));
        assertEquals("Z9SN0071", bind.param("cloudsp_sn"));
        assertEquals(40071L, new org.json.JSONArray(bind.param("cloudsp_componentList")).getJSONObject(0).getLong("did"));
        String fid = opened.getString("findFid");
        assertEquals(WATCH_MAC, cloud.server().device(fid).accessory.getString("mac"));
        // the cloud's BIND reached the watch, then offline finding under the session key both hold
        assertEquals(Arrays.asList(CommandType.GET_BIND_INFO, CommandType.BIND, CommandType.CHANNEL_GET_NONCE,
                CommandType.CHANNEL_VERIFY_SIGN, CommandType.OFFLINE_ENABLE), watch.received);
        assertTrue(watch.offlineFindEnabled);
        assertTrue(cloud.server().device(fid).offlineFind);
        assertEquals(2, cloud.server().device(fid).accessory.getInt("stage"));

        JSONObject closed = companion.call(IFindForExternalService::closeAccessoryFind, new JSONObject()
                .put("loginAccount", account.name).put("accessoryType", "child_watch").put("edrAddress", WATCH_MAC)
                .put("uniDid", "xiaairecf6"));
        assertTrue(closed.getJSONObject("data").getBoolean("executeResult"));
        assertEquals(fid, cloud.server().requests("/mic/find/v6.0/identified/accessory/unbind").get(0).param("cloudsp_targetFid"));
        assertFalse(cloud.server().device(fid).bound);

        // a type the service does not open is refused before anything is sent
        assertEquals(300, companion.call(IFindForExternalService::openAccessoryFind, new JSONObject()
                .put("loginAccount", account.name).put("accessoryType", "mi_tag").put("edrAddress", WATCH_MAC)
                .put("modelName", "Tag")).getInt("code"));
        assertEquals(1, cloud.server().requests("/mic/find/v6.1/identified/accessory/bind").size());
    }

    @Test
    public void turnsFindAndOfflineFindOnAndOffForALyraWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.accounts.Account account = turnOn(app);
        // a watch paired with this phone over the phone's continuity service; the phone starts (the app joins the watch's topic)
        ContinuityService phone = new ContinuityService("lyra-this-phone");
        LyraWatch watch = new LyraWatch("lyra-watch-s4", "wuid-5a1c-0093", new FindBinderChannelDevice(52093L, "xiaomi.watch.s4", "1.2.8", "S4SN0093"));
        phone.pair(watch);
        HostServices.addContinuityService(phone);
        watch.connect();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        for (int i = 0; i < 8 && !CmdManagerLyrWatch.getInstance().isSubscribed() && JobDriver.runBatchJob(); i++) {
            // the batch jobs queued before the boot's run first
        }
        CompanionApp companion = CompanionApp.connect(app, cloud.server());
        JSONObject lyra = new JSONObject().put("loginAccount", account.name).put("accessoryType", "mi_watch")
                .put("edrAddress", "AA:BB:CC:00:93:01").put("uniDid", "wuid-5a1c-0093").put("modelName", "Watch S4");

        JSONObject opened = companion.call(IFindForExternalService::openAccessoryFind, lyra);
        assertTrue(opened.toString(), opened.getJSONObject("data").getBoolean("executeResult"));
        FindCloudServer.Request bind = cloud.server().requests("/mic/find/v6.1/identified/accessory/bind").get(0);
        assertEquals("mi_watch", bind.param("cloudsp_deviceType"));
        assertEquals("S4SN0093", bind.param("cloudsp_sn"));
        assertTrue(watch.device.findEnabled);

        JSONObject offlineOpened = companion.call(IFindForExternalService::openAccessoryOfflineFind, lyra);
        assertTrue(offlineOpened.toString(), offlineOpened.getJSONObject("data").getBoolean("executeResult"));
        String fid = cloud.server().requests("/mic/find/v6.1/identified/accessory/offline-find/enable").get(0).param("cloudsp_targetFid");
        assertTrue(watch.device.offlineFindEnabled && cloud.server().device(fid).offlineFind);
        JSONObject offlineClosed = companion.call(IFindForExternalService::closeAccessoryOfflineFind, lyra);
        assertTrue(offlineClosed.toString(), offlineClosed.getJSONObject("data").getBoolean("executeResult"));
        assertFalse(watch.device.offlineFindEnabled || cloud.server().device(fid).offlineFind);
        // bound over the topic, then offline finding on and off under the session key agreed with the watch
        assertEquals(Arrays.asList(CommandType.GET_BIND_INFO, CommandType.BIND, CommandType.CHANNEL_GET_NONCE,
                CommandType.CHANNEL_VERIFY_SIGN, CommandType.OFFLINE_ENABLE, CommandType.OFFLINE_DISABLE), watch.device.received);

        JSONObject closed = companion.call(IFindForExternalService::closeAccessoryFind, lyra);
        assertTrue(closed.toString(), closed.getJSONObject("data").getBoolean("executeResult"));
        assertFalse(cloud.server().device(fid).bound);
    }

    /** Find Device on for the signed-in owner, who has offline finding on (a phone setting), with the cloud-service app's master key. */
    private android.accounts.Account turnOn(Application app) throws Exception {
        android.accounts.Account account = AppDriver.turnFindDeviceOn(cloud.server());
        HostServices.addMasterKey();
        android.provider.Settings.Global.putInt(app.getContentResolver(), OfflineFindSettings.KEY_OFFLINE_FIND_ENABLED, 1);
        return account;
    }
}
