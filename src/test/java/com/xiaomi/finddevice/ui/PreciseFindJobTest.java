package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.FindDeviceResources;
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
 * Precise finding (JOBS.md A.15): the tracking detail's precise-find card opens the precise
 * finding screen over the page, which sends the tag the locating command over Bluetooth; no
 * broadcast of the tag was kept, so the command fails and the screen shows it waiting for the tag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreciseFindJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void preciseFindCardOpensTheLocatingScreen() throws Exception {
        Intent alert = ForegroundNotifications.createTrackingNotifyIntent(RuntimeEnvironment.getApplication(),
                FindMainActivity.class, "a1b2c3d4", "0", "source_channel_tracking");
        MainPage page = MainPage.start(cloud.server(), alert);
        page.tap("Precise find");

        page.text("Precise finding");
        // No broadcast of the tag was kept: the command to it fails and the screen waits for it.
        assertEquals(FindDeviceResources.Id.tv_precise_find_tip, page.text("Waiting for the device to reconnect").getId());
        page.text("The device is not connected");
        JobRun.draw(page.controller.get(), "precise-find");
    }
}
