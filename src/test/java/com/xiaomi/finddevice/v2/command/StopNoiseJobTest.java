package com.xiaomi.finddevice.v2.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.R;
import findcloud.FindCloudServer;

/**
 * Stopping the ringing on this phone (JOBS.md D.6): the owner's noise command rings the phone and
 * shows the stop window; a tap on its button stops the sound, removes the window and reports the
 * stop to the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class StopNoiseJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void stopButtonOfTheWindowStopsTheSoundAndReportsIt() throws Exception {
        FindCloudServer server = cloud.server();
        String fid = LostPhone.open(server);
        Application app = RuntimeEnvironment.getApplication();
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // The owner rings this phone by SMS, handed on by the system's SMS interception.
        app.sendOrderedBroadcast(new Intent().setClass(app, CommandReceiver.class)
                .putExtra("android.intent.extra.finddevice.command_type", "sms")
                .putExtra("android.intent.extra.finddevice.command", server.smsCommand(fid, "n", "noise"))
                .putExtra("android.intent.extra.from_address", "+8613800000000")
                .putExtra("android.intent.extra.from_slotId", 0).putExtra("android.intent.extra.from_subId", 1), null);
        LostPhone.waitFor(() -> stopButton() != null && ((View) stopButton().getParent()).getVisibility() == View.VISIBLE);

        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        assertEquals(app.getString(R.string.find_device_stop_noise), stopButton().getText().toString());

        stopButton().performClick();
        LostPhone.waitFor(() -> stopButton() == null && !reports(server).isEmpty());

        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertNull(stopButton());
        assertNotNull(reports(server).get(0));
    }

    private static TextView stopButton() {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(android.view.WindowManager.class));
        for (View view : windows.getViews()) {
            TextView button = view.findViewById(R.id.stop_noising_button);
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    /** The noise reports the cloud got (/device/report). */
    private static List<JSONObject> reports(FindCloudServer server) {
        List<JSONObject> reports = new ArrayList<>();
        for (JSONObject upload : server.uploads()) {
            if (upload.optString("path").endsWith("/device/report")) {
                reports.add(upload);
            }
        }
        return reports;
    }
}
