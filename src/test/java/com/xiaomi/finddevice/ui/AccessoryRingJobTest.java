package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.bluetooth.ble.app.HeadsetRingService;
import com.xiaomi.finddevice.BoundTag;
import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.externalservice.FindBinderChannelDevice;
import com.xiaomi.finddevice.externalservice.IFindForExternalService;
import com.xiaomi.finddevice.v2.job.JobDriver;
import com.xiaomi.finddevice.v2.service.CompanionApp;
import com.xiaomi.mi_connect_service.ContinuityService;
import com.xiaomi.mi_connect_service.LyraWatch;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.command.CmdManagerLyrWatch;
import app.proxy.Logger;
import findcloud.FindCloudServer;
import wearable.protocol.CommandType;

/**
 * Ring a Bluetooth accessory: the owner's AirPods, bound on the cloud and connected
 * to this phone, are rung from their detail card: a tap on the card's sound button, the volume
 * reminder confirmed once its countdown ends, and the system Bluetooth app's headset service rings
 * them; the card shows them ringing. The owner's tag, in range, rings over the app's BLE channel
 * from the same button and stops on a second tap, or, when the app may no longer connect to it, the
 * card says it could not be reached. Likewise the owner's Lyra watch, in reach of this
 * phone through its continuity service and bound by its companion app: its card's sound button
 * rings it over the watch's channel (under the session key agreed with the watch) and shows it ringing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccessoryRingJobTest {
    private static final String MAC = "A4:C1:38:52:0E:7F";

    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void soundButtonRingsConnectedAirPods() throws Exception {
        FindCloudServer server = cloud.server();
        FindCloudServer.Device airpods = server.bindDevice(HostServices.ACCOUNT_USER_ID, "apple_airpods", "Kitchen AirPods");
        airpods.setLocation(39.9, 116.4, 20, System.currentTimeMillis() - 60_000);
        airpods.accessory = new JSONObject().put("mac", MAC);
        HeadsetRingService headsets = HostServices.addConnectedHeadset(RuntimeEnvironment.getApplication(), MAC);

        MainPage page = MainPage.start(server);
        page.tap("Kitchen AirPods");
        page.tap(FindDeviceResources.Id.play_sound_container);
        // The reminder's confirm button takes taps once its five-second countdown ends.
        String confirm = RuntimeEnvironment.getApplication().getString(FindDeviceResources.StringRes.precise_find_volume_reminder_confirm);
        for (int i = 0; i < 10 && !page.text(confirm).isEnabled(); i++) {
            page.idle();
        }
        page.tap(confirm);
        for (int i = 0; i < 30 && !headsets.isRinging(MAC); i++) {
            page.idle();
        }
        assertTrue("the headset service was not asked to ring " + MAC, headsets.isRinging(MAC));

        // The card's sound button shows the ring playing (for the ten seconds an AirPods ring lasts).
        TextView status = page.text(RuntimeEnvironment.getApplication().getString(FindDeviceResources.StringRes.play_audio_status_playing));
        assertEquals(FindDeviceResources.Id.play_sound_text_tip, status.getId());
        assertTrue("the sound button is not in its ringing state", soundButton(status).isActivated());
        JobRun.draw(page.controller.get(), "accessory-ring");
    }

    @Test
    public void soundButtonRingsTheTagInRangeAndStopsIt() throws Exception {
        BoundTag tag = new BoundTag(cloud.server(), "Key tag", "C4:7C:8D:6A:21:10", "1.2.0_0048");
        MainPage page = MainPage.start(cloud.server());
        tag.comeInRange();
        try {
            page.tap("Key tag");
            page.tap(FindDeviceResources.Id.play_sound_container);
            TextView status = page.text(RuntimeEnvironment.getApplication().getString(FindDeviceResources.StringRes.play_audio_status_playing));
            assertTrue("the tag is not ringing", tag.device.isRinging());
            assertTrue(soundButton(status).isActivated());
            JobRun.draw(page.controller.get(), "accessory-ring-tag");

            page.tap(FindDeviceResources.Id.play_sound_container);
            for (int i = 0; i < 10 && soundButton(status).isActivated(); i++) {
                page.idle();
            }
            assertTrue(tag.device.received.contains(CommandType.STOP_NOISE));
            assertFalse("the tag still rings", tag.device.isRinging());
            assertFalse("the sound button still shows the ring", soundButton(status).isActivated());
        } finally {
            tag.device.leave();
        }
    }

    @Test
    public void soundButtonTellsWhenTheTagCannotBeConnected() throws Exception {
        BoundTag tag = new BoundTag(cloud.server(), "Key tag", "C4:7C:8D:6A:21:10", "1.2.0_0048");
        MainPage page = MainPage.start(cloud.server());
        tag.comeInRange();
        try {
            // the owner has since taken back the app's permission to connect to nearby devices
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
            page.tap("Key tag");
            page.tap(FindDeviceResources.Id.play_sound_container);
            String error = RuntimeEnvironment.getApplication().getString(FindDeviceResources.StringRes.noise_connect_error);
            for (int i = 0; i < 300 && !error.equals(ShadowToast.getTextOfLatestToast()); i++) {
                page.idle();
            }
            assertEquals("the card did not say the tag could not be reached", error, ShadowToast.getTextOfLatestToast());
        } finally {
            tag.device.leave();
        }
    }

    private static View soundButton(View status) {
        View card = status;
        while (card.getId() != FindDeviceResources.Id.play_sound_container) {
            card = (View) card.getParent();
        }
        return card;
    }

    @Test
    public void soundButtonRingsALyraWatchInReach() throws Exception {
        FindCloudServer server = cloud.server();
        Application app = RuntimeEnvironment.getApplication();
        ContinuityService phone = new ContinuityService("lyra-this-phone");
        LyraWatch watch = new LyraWatch("lyra-watch-s4", "wuid-5a1c-0093", new FindBinderChannelDevice(52093L, "xiaomi.watch.s4", "1.2.8", "S4SN0093"));
        phone.pair(watch);
        HostServices.addContinuityService(phone);
        // the phone's Bluetooth is on (the watch is in reach over it)
        shadowOf(app.getSystemService(android.bluetooth.BluetoothManager.class).getAdapter()).setEnabled(true);
        MainPage page = MainPage.start(server);
        List<String> logged = new CopyOnWriteArrayList<>();
        Logger.setDelegate((level, tag, message) -> logged.add(message));
        // the phone's start joins the continuity service (its batch jobs), the watch comes in reach
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        for (int i = 0; i < 8 && !CmdManagerLyrWatch.getInstance().isSubscribed() && JobDriver.runBatchJob(); i++) {
            page.idle();
        }
        watch.connect();
        // the watch's companion app turns find on for it
        JSONObject opened = CompanionApp.connect(app, server).call(IFindForExternalService::openAccessoryFind, new JSONObject()
                .put("loginAccount", HostServices.ACCOUNT_USER_ID).put("accessoryType", "mi_watch").put("edrAddress", "AA:BB:CC:00:93:01")
                .put("uniDid", "wuid-5a1c-0093").put("modelName", "Watch S4"));
        assertTrue(opened.toString(), opened.getJSONObject("data").getBoolean("executeResult"));

        page.tap("Watch S4");
        // the phone takes the bound watch as in reach once its list has it (it then asks the watch for its battery)
        for (int i = 0; i < 100 && !watch.device.received.contains(CommandType.GET_DEVICE_INFO); i++) {
            page.idle();
        }
        page.tap(FindDeviceResources.Id.play_sound_container);
        for (int i = 0; i < 30 && !watch.device.ringing; i++) {
            page.idle();
        }
        assertTrue("the watch does not ring", watch.device.ringing);
        TextView status = page.text(app.getString(FindDeviceResources.StringRes.play_audio_status_playing));
        assertEquals(FindDeviceResources.Id.play_sound_text_tip, status.getId());
        // the commands' log lines carry no key bytes
        for (String line : logged) {
            assertFalse(line, line.matches("(?s).*Key=\\[-?\\d.*"));
        }
        JobRun.draw(page.controller.get(), "watch-ring");
    }
}
