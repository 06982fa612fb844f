package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.security.SecureRandom;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.xiaomi.finddevice.BoundTag;
import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.R;
import findcloud.FindCloudServer;
import peripheral.TagPeripheral;
import wearable.protocol.CommandType;

/**
 * Accessory firmware OTA: the owner's tag, in range, shows a new firmware on its
 * detail card; a tap on it and on the dialog's start opens the tag's MiBeacon over the app's BLE
 * channel, and the smart-home SDK sends the cloud's latest image to the tag, which installs it; the
 * cloud keeps the new version and the card shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccessoryOtaJobTest {
    private static final String MAC = "C4:7C:8D:6A:21:0E";

    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void otaEntryInstallsTheLatestFirmwareOnTheTag() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FindCloudServer server = cloud.server();
        server.bindDevice(HostServices.ACCOUNT_USER_ID, "phone", "Other phone").setLocation(31.2, 121.4, 20, System.currentTimeMillis() - 120_000);
        BoundTag tag = new BoundTag(server, "Key tag", MAC, "1.2.0_0048");
        byte[] image = new byte[3000];
        new SecureRandom().nextBytes(image);
        server.addFirmware("tag.v1", "1.2.0_0052", image);
        TagPeripheral device = tag.device;

        MainPage page = MainPage.start(server);
        tag.comeInRange();
        try {
            page.tap("Key tag");
            page.tap(app.getString(R.string.ota_have_new_version));
            page.tap(app.getString(R.string.ota_first_dialog_start));
            for (int i = 0; i < 60 && !"1.2.0_0052".equals(tag.cloud.component("0").optString("firmwareVersion")); i++) {
                page.idle();
            }
            assertEquals("1.2.0_0052", device.firmwareVersion);
            assertTrue(device.received.contains(CommandType.MI_BEACON_ENABLE));
            assertEquals("1.2.0_0052", tag.cloud.component("0").optString("firmwareVersion"));
            assertEquals(R.id.device_version, page.text(app.getString(R.string.ota_version, "1.2.0_0052")).getId());
            JobRun.draw(page.controller.get(), "accessory-ota");
        } finally {
            device.leave();
        }
    }
}
