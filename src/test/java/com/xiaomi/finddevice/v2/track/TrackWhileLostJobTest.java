package com.xiaomi.finddevice.v2.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.os.SystemClock;
import android.app.job.JobScheduler;


import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.RemoteMessage;
import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.v2.command.LostPhone;
import com.xiaomi.finddevice.v2.job.JobDriver;
import com.xiaomi.finddevice.v2.push.FcmMessageReceiver;
import findcloud.FindCloudServer;

/**
 * Tracking while lost: the owner's lost command starts a tracking session; its
 * locate task finds this phone where the host's GPS puts it, uploads the record encrypted with the
 * session key, and sets the alarm for the next locate an hour later.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackWhileLostJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void lostCommandUploadsTheTrackedLocationAndSetsTheNextLocate() throws Exception {
        FindCloudServer server = cloud.server();
        String fid = LostPhone.open(server);
        Application app = RuntimeEnvironment.getApplication();
        LostPhone.gpsOn();

        LostPhone.settle(server);
        Robolectric.buildService(FcmMessageReceiver.class).create().get()
                .onMessageReceived(new RemoteMessage("1", Map.of("payload", server.signedCommand(fid, "lost").toString()), null));
        // The command locks this phone; the status change asks for the batch job, whose status update
        // from the cloud brings lost mode and starts the tracking session.
        LostPhone.waitFor(() -> app.getSystemService(JobScheduler.class).getPendingJob(31) != null);
        assertTrue(JobDriver.runBatchJob());
        // The host's GPS has a fix while the locate task listens (one minute).
        LostPhone.locateAt(39.9087, 116.3975, () -> batchReceipt(server) != null);

        JSONObject record = batchReceipt(server);
        assertNotNull("no tracking record at the cloud", record);
        assertEquals(server.device(fid).lostId, record.getLong("msgId"));
        JSONObject content = server.receiptContent(new JSONObject().put("cloudsp_receiptInfo", record.toString()));
        assertEquals(content.toString(), 39.9087, gps(content).getDouble("latitude"), 0.01);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        long nextLocate = SystemClock.elapsedRealtime() + TrackManager.REFRESH_INTERVAL_MS;
        assertTrue("no locate alarm an hour on", shadowOf(alarms).getScheduledAlarms().stream()
                .anyMatch(alarm -> Math.abs(alarm.getTriggerAtMs() - nextLocate) < 120_000));
    }

    /** The first record of the tracking uploads (/device/receipt/batch), or null. */
    private static JSONObject batchReceipt(FindCloudServer server) {
        for (JSONObject upload : server.uploads()) {
            if (upload.optString("path").endsWith("/receipt/batch")) {
                try {
                    return new JSONArray(upload.optString("cloudsp_receipts")).optJSONObject(0);
                } catch (org.json.JSONException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return null;
    }

    private static JSONObject gps(JSONObject content) throws Exception {
        return content.has("gpsInfo") ? content.getJSONObject("gpsInfo")
                : content.getJSONArray("componentList").getJSONObject(0).getJSONObject("gpsInfo");
    }
}
