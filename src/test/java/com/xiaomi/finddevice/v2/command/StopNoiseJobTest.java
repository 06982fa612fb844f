package com.xiaomi.finddevice.v2.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.R;
import findcloud.FindCloudServer;

/**
 * Stopping the ringing on this phone: the owner's noise command rings the phone and
 * shows the stop window; a tap on its button stops the sound, removes the window and reports the
 * stop to the cloud. On a locked phone of the maker with the lock-screen noise feature, unlocking it
 * (USER_PRESENT) stops the sound; unlocked with the island, the phone shows the noise dialog.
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

        ring(server, fid);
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

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unlockingALockedRingingPhoneStopsTheSound() throws Exception {
        FindCloudServer server = cloud.server();
        String fid = LostPhone.open(server);
        Application app = RuntimeEnvironment.getApplication();
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // A phone of the maker with the lock-screen noise notification and the island, its app open, then locked.
        ShadowSystemProperties.override("persist.sys.feature.focus_notification", "true");
        ShadowSystemProperties.override("persist.sys.feature.island", "true");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(app.getPackageManager().resolveActivity(launch, 0).activityInfo.name)
                .asSubclass(Activity.class), launch).setup();
        ShadowKeyguardManager keyguard = shadowOf(app.getSystemService(KeyguardManager.class));
        keyguard.setKeyguardLocked(true);

        ring(server, fid);
        LostPhone.waitFor(() -> !players.isEmpty() && noiseDialog() == null && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
        keyguard.setKeyguardLocked(false);
        LostPhone.waitFor(() -> noiseDialog() != null);
        JobRun.draw(noiseDialog().getWindow().getDecorView(), "noise-dialog");

        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        assertNull(stopButton());

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        LostPhone.waitFor(() -> noiseDialog() == null && !reports(server).isEmpty());

        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertNull(noiseDialog());
        assertEquals(1, reports(server).size());
    }

    /** The owner rings this phone by SMS, handed on by the system's SMS interception. */
    private static void ring(FindCloudServer server, String fid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendOrderedBroadcast(new Intent().setClass(app, CommandReceiver.class)
                .putExtra("android.intent.extra.finddevice.command_type", "sms")
                .putExtra("android.intent.extra.finddevice.command", server.smsCommand(fid, "n", "noise"))
                .putExtra("android.intent.extra.from_address", "+8613800000000")
                .putExtra("android.intent.extra.from_slotId", 0).putExtra("android.intent.extra.from_subId", 1), null);
    }

    /** The noise dialog shown over the app's page, or null. */
    private static android.app.Dialog noiseDialog() {
        android.app.Dialog dialog = NoiseDialogManager.getInstance().dialog;
        return dialog != null && dialog.isShowing() ? dialog : null;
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

    /** The noise reports the cloud got (/device/report with receipts; the cloud-control mission reports the phone's name there too). */
    private static List<JSONObject> reports(FindCloudServer server) {
        List<JSONObject> reports = new ArrayList<>();
        for (JSONObject upload : server.uploads()) {
            if (upload.optString("path").endsWith("/device/report") && upload.has("cloudsp_receiptInfos")) {
                reports.add(upload);
            }
        }
        return reports;
    }
}
