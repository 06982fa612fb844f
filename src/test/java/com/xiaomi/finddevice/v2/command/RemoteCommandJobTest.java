package com.xiaomi.finddevice.v2.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.UserManager;
import android.provider.Settings;

import java.time.Duration;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import brivator.compat.v18.finddevice.FindDeviceLocateManagerCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.job.BatchJobManager;
import com.xiaomi.finddevice.v2.job.BatchJobService;
import com.xiaomi.finddevice.v2.push.FcmMessageReceiver;
import com.xiaomi.finddevice.v2.push.PushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;
import findcloud.FindCloudServer;

/**
 * Remote commands to this phone, from each entry that carries them, built by the
 * cloud stand-in with the keys it handed this phone, run to their receipt at the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteCommandJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void fcmPayloadRunsToItsReceiptAndAnUnknownCommandIsRefused() throws Exception {
        FindCloudServer server = cloud.server();
        String fid = LostPhone.open(server);
        FcmMessageReceiver fcm = Robolectric.buildService(FcmMessageReceiver.class).create().get();

        fcm.onMessageReceived(new RemoteMessage("1", Map.of("payload", server.signedCommand(fid, "selfie").toString()), null));
        fcm.onMessageReceived(new RemoteMessage("2", Map.of("payload", server.signedCommand(fid, "get_basic_info").toString()), null));
        LostPhone.waitFor(() -> !LostPhone.receipts(server).isEmpty());

        // The unknown command ends in RemoteCommand's refusal (no receipt); the known one reports.
        assertEquals(List.of("41"), LostPhone.receipts(server));
    }

    @Test
    public void aCommandSentAgainIsRefused() throws Exception {
        FindCloudServer server = cloud.server();
        String fid = LostPhone.open(server);
        FcmMessageReceiver fcm = Robolectric.buildService(FcmMessageReceiver.class).create().get();
        JSONObject third = null;
        for (int i = 1; i <= 3; i++) {
            third = server.signedCommand(fid, "get_basic_info");
            fcm.onMessageReceived(new RemoteMessage(String.valueOf(i), Map.of("payload", third.toString()), null));
            int receipts = i;
            LostPhone.waitFor(() -> LostPhone.receipts(server).size() == receipts);
        }

        // The third command (seq 3) comes again, then a new one.
        fcm.onMessageReceived(new RemoteMessage("4", Map.of("payload", third.toString()), null));
        fcm.onMessageReceived(new RemoteMessage("5", Map.of("payload", server.signedCommand(fid, "get_basic_info").toString()), null));
        LostPhone.waitFor(() -> LostPhone.receipts(server).size() >= 4);
        LostPhone.settle(server);

        // Only the new one runs: the old seq is refused as the earlier ones would be.
        assertEquals(LostPhone.receiptContents(server).toString(), 4, LostPhone.receipts(server).size());
    }

    @Test
    public void miPushPassThroughRunsToItsReceiptsAndAStopNoiseStopsTheRing() throws Exception {
        FindCloudServer server = cloud.server();
        String fid = LostPhone.open(server);
        List<MediaPlayer> players = new java.util.ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        miPush(server.signedCommand(fid, "online_ping_fcm"));
        miPush(server.signedCommand(fid, "noise"));
        LostPhone.waitFor(() -> LostPhone.receipts(server).size() == 2 && !players.isEmpty()
                && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
        // The stop names the ring it stops (the noise's msgId): FCM hands the payload on whole, MiPush keeps only PushCommand's fields.
        Robolectric.buildService(FcmMessageReceiver.class).create().get().onMessageReceived(
                new RemoteMessage("1", Map.of("payload", server.signedCommand(fid, "stop_noise").toString()), null));
        LostPhone.waitFor(() -> LostPhone.receipts(server).contains("7") && shadowOf(players.get(0)).getState() != ShadowMediaPlayer.State.STARTED);

        assertEquals(LostPhone.receiptContents(server).toString(), Set.of("online_ping_fcm", "6", "7"), Set.copyOf(LostPhone.receipts(server)));
        assertTrue(shadowOf(players.get(0)).getState().toString(), shadowOf(players.get(0)).getState() != ShadowMediaPlayer.State.STARTED);
    }

    private static void miPush(JSONObject command) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(command.toString());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                .setClass(RuntimeEnvironment.getApplication(), PushMessageReceiver.class).putExtra("key_message", message));
    }

    @Test
    public void pollingBeforeTheFirstUnlockTakesTheOwnersCommand() throws Exception {
        FindCloudServer server = cloud.server();
        String fid = LostPhone.open(server);
        Application app = RuntimeEnvironment.getApplication();
        LostPhone.sendFromOwnerDevice(server, fid, 33);
        // Restarted and not unlocked yet: push is not reliable then, the job polls.
        shadowOf(app.getSystemService(UserManager.class)).setUserUnlocked(false);

        BatchJobService.triggerNow(app, job.JobEvent.DEVICE_BOOT_COMPLETED);
        LostPhone.idle();
        assertTrue(app.getSystemService(JobScheduler.class).getPendingJob(31) != null);
        // as the system runs job 31, to its end (its jobs report back on the main looper)
        assertTrue(com.xiaomi.finddevice.v2.job.JobDriver.runBatchJob());
        // A polled wipe reports, then resets the phone two seconds later (the platform's factory reset).
        LostPhone.waitFor(() -> !LostPhone.receipts(server).isEmpty() && factoryResets(app) > 0);

        assertTrue(!server.requests("/mic/find/v4/anonymous/device/command").isEmpty());
        assertEquals(Set.of("33"), Set.copyOf(LostPhone.receipts(server)));
        assertTrue(factoryResets(app) > 0);
    }

    private static long factoryResets(Application app) {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(sent -> Intent.ACTION_FACTORY_RESET.equals(sent.getAction()) && "android".equals(sent.getPackage())).count();
    }

    @Test
    public void locationAndNearInfoReportWhereTheHostsGpsFindsThePhone() throws Exception {
        FindCloudServer server = cloud.server();
        String fid = LostPhone.open(server);
        LostPhone.gpsOn();
        FcmMessageReceiver fcm = Robolectric.buildService(FcmMessageReceiver.class).create().get();

        fcm.onMessageReceived(new RemoteMessage("1", Map.of("payload", server.signedCommand(fid, "location").toString()), null));
        fcm.onMessageReceived(new RemoteMessage("2", Map.of("payload", server.signedCommand(fid, "get_near_info").toString()), null));
        LostPhone.locateAt(39.9087, 116.3975, () -> LostPhone.receipts(server).containsAll(Set.of("34", "37")));

        // A fix that comes while the last report is still on its way is reported too.
        assertEquals(Set.of("34", "37"), Set.copyOf(LostPhone.receipts(server)));
        for (JSONObject receipt : LostPhone.receiptContents(server)) {
            assertEquals(receipt.toString(), 39.9087, receipt.getJSONObject("gpsInfo").getDouble("latitude"), 0.01);
        }
    }

    @Test
    public void powerKeyAndLowBatteryLocateThisPhone() throws Exception {
        FindCloudServer server = cloud.server();
        LostPhone.open(server);
        Application app = RuntimeEnvironment.getApplication();
        // The owner allowed both in the phone's settings; the phone has been up longer than the minute between two.
        Settings.Secure.putInt(app.getContentResolver(), FindDeviceLocateManagerCompat.KEY_POWER_PRESS_LOCATE, 1);
        Settings.Secure.putInt(app.getContentResolver(), FindDeviceLocateManagerCompat.KEY_LOW_BATTERY_LOCATE, 1);
        LostPhone.gpsOn();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));

        app.sendBroadcast(new Intent("miui.intent.action.FIND_DEVICE_LOCATE"));
        LostPhone.locateAt(39.9087, 116.3975, () -> seqsReported(server).contains(1L));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        LostPhone.locateAt(39.9087, 116.3975, () -> seqsReported(server).contains(2L));

        // Each trigger's locate reports where the GPS finds the phone, under its own seq (power press 1, low battery 2).
        assertEquals(Set.of(1L, 2L), seqsReported(server));
        for (JSONObject receipt : LostPhone.receiptContents(server)) {
            assertEquals(receipt.toString(), 34, receipt.getInt("command"));
            assertEquals(receipt.toString(), 39.9087, receipt.getJSONObject("gpsInfo").getDouble("latitude"), 0.01);
        }
    }

    private static Set<Long> seqsReported(FindCloudServer server) {
        return LostPhone.receiptContents(server).stream().map(receipt -> receipt.optLong("msgId")).collect(java.util.stream.Collectors.toSet());
    }

    @Test
    public void deactivateAsksForTheBatchJobAndUnbindTurnsFindDeviceOff() throws Exception {
        FindCloudServer server = cloud.server();
        String fid = LostPhone.open(server);
        Application app = RuntimeEnvironment.getApplication();
        LostPhone.settle(server);
        FcmMessageReceiver fcm = Robolectric.buildService(FcmMessageReceiver.class).create().get();

        fcm.onMessageReceived(new RemoteMessage("1", Map.of("payload", server.signedCommand(fid, "deactivate").toString()), null));
        LostPhone.waitFor(() -> !LostPhone.receipts(server).isEmpty());
        LostPhone.idle();
        assertEquals(List.of("deactive"), LostPhone.receipts(server));
        assertTrue(BatchJobManager.getExecuteReasons(app).contains(job.JobEvent.DEACTIVE_COMMAND_RECEIVED));

        int lists = server.requests("/mic/find/v6.1/identified/family/device/list").size();
        fcm.onMessageReceived(new RemoteMessage("2", Map.of("payload", server.signedCommand(fid, "unbind").toString()), null));
        LostPhone.waitFor(() -> LostPhone.receipts(server).size() == 2
                && server.requests("/mic/find/v6.1/identified/family/device/list").size() > lists);
        CompletableFuture<Boolean> open = CompletableFuture.supplyAsync(() -> FindDeviceStatusManagerInternal.get(app).isOpen());
        LostPhone.waitFor(open::isDone);

        assertEquals(List.of("deactive", "2"), LostPhone.receipts(server));
        assertFalse(open.get());
        assertTrue(server.requests("/mic/find/v6.1/identified/family/device/list").size() > lists);
    }

    @Test
    public void smsCommandRunsToItsReceipt() throws Exception {
        FindCloudServer server = cloud.server();
        String fid = LostPhone.open(server);
        Application app = RuntimeEnvironment.getApplication();

        // The system's SMS interception hands it on as an ordered broadcast (the receiver sets its result).
        app.sendOrderedBroadcast(new Intent().setClass(app, CommandReceiver.class)
                .putExtra("android.intent.extra.finddevice.command_type", "sms")
                .putExtra("android.intent.extra.finddevice.command", server.smsCommand(fid, "n", "noise"))
                .putExtra("android.intent.extra.from_address", "+8613800000000")
                .putExtra("android.intent.extra.from_slotId", 0).putExtra("android.intent.extra.from_subId", 1), null);
        LostPhone.waitFor(() -> !LostPhone.receipts(server).isEmpty());

        assertEquals(List.of("6"), LostPhone.receipts(server));
    }
}
