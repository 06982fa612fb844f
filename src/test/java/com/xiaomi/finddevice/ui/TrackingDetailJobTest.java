package com.xiaomi.finddevice.ui;

import android.content.Intent;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.JobRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.device.common.ForegroundNotifications;

/**
 * Unknown-tracker detection (JOBS.md A.16), its screen: the tracking alert's intent (as the app
 * puts it in its notification) opens the main page on the tracking detail of the alert's tag, over
 * the device list, with its record, sound, precise-find and reminder actions. No broadcast of the
 * tag was kept, so its record reads "--".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackingDetailJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void trackingAlertOpensTheTagsTrackingDetail() throws Exception {
        Intent alert = ForegroundNotifications.createTrackingNotifyIntent(RuntimeEnvironment.getApplication(),
                FindMainActivity.class, "a1b2c3d4", "0", "source_channel_tracking");
        MainPage page = MainPage.start(cloud.server(), alert);

        page.text("Other xiaomi tag: ");
        page.text("Last record:  --");
        page.text("Start noise");
        page.text("Precise find");
        page.text("No more reminders");
        page.text("Stop tag");
        JobRun.draw(page.controller.get(), "tracking-detail");
    }
}
