package com.xiaomi.finddevice.v2.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.UserManager;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.RemoteMessage;
import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.v2.job.BatchJobService;
import com.xiaomi.finddevice.v2.push.FcmMessageReceiver;
import com.xiaomi.finddevice.v2.push.PushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;
import findcloud.FindCloudServer;

/**
 * Remote commands to this phone (JOBS.md D.1), from each entry that carries them, built by the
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
    public void miPushPassThroughRunsToItsReceipt() throws Exception {
        FindCloudServer server = cloud.server();
        String fid = LostPhone.open(server);
        MiPushMessage message = new MiPushMessage();
        message.setContent(server.signedCommand(fid, "online_ping_fcm").toString());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                .setClass(RuntimeEnvironment.getApplication(), PushMessageReceiver.class).putExtra("key_message", message));
        LostPhone.waitFor(() -> !LostPhone.receipts(server).isEmpty());

        assertEquals(List.of("online_ping_fcm"), LostPhone.receipts(server));
    }

    @Test
    public void pollingBeforeTheFirstUnlockTakesTheOwnersCommand() throws Exception {
        FindCloudServer server = cloud.server();
        String fid = LostPhone.open(server);
        Application app = RuntimeEnvironment.getApplication();
        LostPhone.sendFromOwnerDevice(server, fid, 41);
        // Restarted and not unlocked yet: push is not reliable then, the job polls.
        shadowOf(app.getSystemService(UserManager.class)).setUserUnlocked(false);

        BatchJobService.triggerNow(app, job.JobEvent.DEVICE_BOOT_COMPLETED);
        LostPhone.idle();
        assertTrue(app.getSystemService(JobScheduler.class).getPendingJob(31) != null);
        // as the system runs job 31, to its end (its jobs report back on the main looper)
        assertTrue(com.xiaomi.finddevice.v2.job.JobDriver.runBatchJob());

        assertTrue(!server.requests("/mic/find/v4/anonymous/device/command").isEmpty());
        assertEquals(List.of("41"), LostPhone.receipts(server));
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
