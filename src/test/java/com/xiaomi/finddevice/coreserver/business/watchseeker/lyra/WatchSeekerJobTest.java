package com.xiaomi.finddevice.coreserver.business.watchseeker.lyra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import java.util.Base64;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import app.bluetooth.AppPrefs;
import app.bluetooth.OfflineFindSettings;
import app.command.CmdManagerLyrWatch;
import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.coreserver.MissionDriver;
import com.xiaomi.finddevice.coreserver.business.noise.NoiseServiceManager;
import com.xiaomi.finddevice.externalservice.FindBinderChannelDevice;
import com.xiaomi.finddevice.externalservice.IFindForExternalService;
import com.xiaomi.finddevice.v2.command.LostPhone;
import com.xiaomi.finddevice.v2.job.JobDriver;
import com.xiaomi.finddevice.v2.service.CompanionApp;
import com.xiaomi.mi_connect_service.ContinuityService;
import com.xiaomi.mi_connect_service.LyraWatch;

import findcloud.FindCloudServer;

/**
 * Watch seeker over Lyra: the app's start (user unlocked) opens the seeker's
 * continuity service and channel and readies this phone's side of the link. With no watch in reach
 * the link takes its no-peer path: no watch online, no channel, no watch kept. With the owner's Lyra
 * watch paired on the phone's continuity service (there before the app starts, as on a phone), the
 * watch coming in reach puts its seeker service online; its seeker opens a channel to the phone's
 * and greets it, asks the phone to ring and to stop, and asks for the root key of its offline
 * finding under the seeker session key both take from the cloud; the phone answers each.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchSeekerJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void startReadiesThisPhoneWithNoWatchToReach() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        WatchSeekerBusiness seeker = WatchSeekerBusiness.getInstance();
        assertTrue(MissionDriver.idleUntil(() -> seeker.hasInit));

        assertEquals(SupportMessageConfig.PHONE_SUPPORT_MESSAGE_CODE, seeker.selfClient.supportMsg);
        assertEquals(Build.MODEL, seeker.selfClient.modeName);
        assertEquals(SupportMessageConfig.VERSION_CODE, seeker.selfClient.version);

        SeekerLyraManager lyra = SeekerLyraManager.getInstance();
        assertNull(lyra.onlineDevice);
        assertNull(lyra.channel);
        assertNull(seeker.bindClient.did);
        assertNull(AppPrefs.getJsonWatch(app));
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void aWatchInReachTalksWithThePhonesSeeker() throws Exception {
        FindCloudServer server = cloud.server();
        ContinuityService phone = new ContinuityService("lyra-this-phone");
        LyraWatch watch = new LyraWatch("lyra-watch-s4", "wuid-5a1c-0093", new FindBinderChannelDevice(52093L, "xiaomi.watch.s4", "1.2.8", "S4SN0093"));
        phone.pair(watch);
        HostServices.addContinuityService(phone);
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        WatchSeekerBusiness seeker = WatchSeekerBusiness.getInstance();
        assertTrue(MissionDriver.idleUntil(() -> seeker.hasInit));
        // Find Device on for the signed-in owner (the phone's media player reads its ring), offline finding on, the
        // cloud-service app's master key; the boot's batch jobs join the watch's topic
        LostPhone.open(server);
        HostServices.addMasterKey();
        Settings.Global.putInt(app.getContentResolver(), OfflineFindSettings.KEY_OFFLINE_FIND_ENABLED, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        for (int i = 0; i < 8 && !CmdManagerLyrWatch.getInstance().isSubscribed() && JobDriver.runBatchJob(); i++) {
            LostPhone.idle();
        }

        // The watch comes in reach: its seeker service online, its greeting answered with the phone's.
        watch.connect();
        until("the phone answered the watch's greeting", () -> received(watch, 2) != null);
        assertEquals(new JSONArray(SupportMessageConfig.PHONE_SUPPORT_MESSAGE_CODE).toString(),
                received(watch, 2).getJSONArray("supportMessage").toString());
        assertEquals("lyra-watch-s4", seeker.bindClient.lyraId);
        assertEquals("52093", seeker.bindClient.did);

        // The watch asks the phone to ring, then to stop: the phone rings and tells the watch each state.
        watch.askToRing(true);
        until("the phone rings", () -> NoiseServiceManager.getInstance(app).isServiceRunning());
        until("the watch told it rings", () -> received(watch, 10) != null);
        assertEquals(1, received(watch, 10).getInt("state"));
        watch.askToRing(false);
        until("the phone stops", () -> !NoiseServiceManager.getInstance(app).isServiceRunning());
        until("the watch told it stopped", () -> watch.fromSeeker.stream().filter(m -> m.optInt("msgCode") == 10).count() == 2);

        // Its companion app turns find and offline finding on for it; then, under the seeker session key it took
        // from the cloud, the watch asks the phone for the root key of its offline finding.
        CompanionApp companion = CompanionApp.connect(app, server);
        JSONObject lyra = new JSONObject().put("loginAccount", HostServices.ACCOUNT_USER_ID).put("accessoryType", "mi_watch")
                .put("edrAddress", "AA:BB:CC:00:93:01").put("uniDid", "wuid-5a1c-0093").put("modelName", "Watch S4");
        assertTrue(companion.call(IFindForExternalService::openAccessoryFind, lyra).getJSONObject("data").getBoolean("executeResult"));
        assertTrue(companion.call(IFindForExternalService::openAccessoryOfflineFind, lyra).getJSONObject("data").getBoolean("executeResult"));
        String fid = server.requests("/mic/find/v6.1/identified/accessory/offline-find/enable").get(0).param("cloudsp_targetFid");
        JSONObject key = server.seekerSessionKey(HostServices.ACCOUNT_USER_ID, "lyra-watch-s4");
        watch.holdSessionKey(Long.parseLong(HostServices.ACCOUNT_USER_ID), key.getLong("seq"), Base64.getDecoder().decode(key.getString("key")));
        watch.askRootKeys(Collections.singletonList(fid));
        until("the phone gave the root key", () -> received(watch, 6) != null);
        assertEquals("lyra-watch-s4", server.requests("/mic/find/v6.0/identified/seeker-session-key").get(0).param("cloudsp_miWatchLyraDid"));
        JSONObject rootKey = received(watch, 6).getJSONObject("keyMap").getJSONObject(fid);
        assertEquals(fid, rootKey.getString("fid"));
        assertEquals(32, rootKey.getJSONArray("rootKey").length());

        // The watch goes out of reach: its service offline.
        watch.disconnect();
        until("the seeker's watch offline", () -> SeekerLyraManager.getInstance().onlineDevice == null);
    }

    /** Runs the phone (its services as Android runs them) until the condition holds, and fails if it never does. */
    private static void until(String what, java.util.function.BooleanSupplier condition) throws Exception {
        LostPhone.waitFor(condition);
        assertTrue(what, condition.getAsBoolean());
    }

    /** The content of the last message of that code the phone's seeker sent the watch (null: none). */
    private static JSONObject received(LyraWatch watch, int code) {
        JSONObject last = null;
        for (JSONObject message : watch.fromSeeker) {
            if (message.optInt("msgCode") == code) {
                try {
                    last = new JSONObject(message.getString("content"));
                } catch (org.json.JSONException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return last;
    }
}
