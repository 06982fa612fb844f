package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.xiaomi.finddevice.BoundTag;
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

import wearable.protocol.CommandType;

/**
 * Precise finding: the owner's tag, in range, shows the precise-find card on its
 * detail card; a tap on it opens the precise finding screen, which asks the tag for its info over
 * the app's BLE channel and then reads the tag's signal over the link; the screen shows how strong
 * the signal is (the tag heard at -52 dBm). On SDK 35 the UWB path is the code's own do-nothing
 * controller, so the signal alone leads. The in-range tag's card shows the battery level it
 * broadcasts (its own, 80 %), with no low-battery warning.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreciseFindJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void preciseFindCardShowsTheTagsSignal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BoundTag tag = new BoundTag(cloud.server(), "Key tag", "C4:7C:8D:6A:21:0F", "1.2.0_0048");
        MainPage page = MainPage.start(cloud.server());
        tag.comeInRange();
        try {
            page.tap("Key tag");
            page.tap(FindDeviceResources.Id.precise_find_container);

            String strong = app.getString(FindDeviceResources.StringRes.precise_find_signal_strong);
            assertEquals(FindDeviceResources.Id.tv_precise_find_tip, page.text(strong).getId());
            assertTrue(tag.device.received.contains(CommandType.GET_DEVICE_INFO));
            JobRun.draw(page.controller.get(), "precise-find");
            // Back closes the screen, which ends its reads of the signal.
            page.controller.get().onBackPressed();
            page.idle();
        } finally {
            tag.device.leave();
        }
    }

    @Test
    public void tagCardShowsTheBatteryTheTagBroadcasts() throws Exception {
        BoundTag tag = new BoundTag(cloud.server(), "Key tag", "C4:7C:8D:6A:21:11", "1.2.0_0048");
        // the card shows a battery beside a known place
        cloud.server().addPlace(39.9, 116.4, "1 Palace Street", "Dongcheng");
        MainPage page = MainPage.start(cloud.server());
        tag.comeInRange();
        try {
            page.tap("Key tag");
            assertEquals(FindDeviceResources.Id.tv_battery, page.text(String.valueOf(tag.device.batteryLevel)).getId());
            assertFalse("the card warns of a low battery",
                    page.controller.get().findViewById(FindDeviceResources.Id.tag_low_power).isShown());
        } finally {
            tag.device.leave();
        }
    }
}
