package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertEquals;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.HostServices;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import findcloud.FindCloudServer;

/**
 * Refresh on the detail card: the card shows where the device was and its battery;
 * after the device has reported from elsewhere, a tap on refresh asks the cloud for its detail and
 * the card shows the new place and battery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceRefreshJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void refreshShowsTheDevicesNewPlaceAndBattery() throws Exception {
        // Frames come as the test moves the clock, as on a phone: Robolectric otherwise moves the clock on at
        // each frame, and the refresh icon's spin would run hours of the app's one-minute detail timer at once.
        ShadowChoreographer.setPaused(true);
        FindCloudServer server = cloud.server();
        long now = System.currentTimeMillis();
        FindCloudServer.Device tablet = server.bindDevice(HostServices.ACCOUNT_USER_ID, "pad", "Study tablet");
        tablet.setLocation(39.9, 116.4, 20, now - 60_000);
        tablet.setBattery(40, false, now - 60_000);
        server.bindDevice(HostServices.ACCOUNT_USER_ID, "phone", "Old phone").setLocation(31.2, 121.4, 20, now - 120_000);
        server.addPlace(39.9, 116.4, "1 Palace Street", "Dongcheng");
        server.addPlace(31.2, 121.5, "9 River Road", "Huangpu");

        MainPage page = MainPage.start(server);
        // Turning Find Device on left its offline-finding prompt; the user declines it.
        page.tap(RuntimeEnvironment.getApplication().getString(FindDeviceResources.StringRes.open_offline_find_dialog_button_cancel));
        page.tap("Study tablet");
        page.text("1 Palace Street");
        page.text("40");

        // The tablet has since reported from elsewhere.
        tablet.setLocation(31.2, 121.5, 20, System.currentTimeMillis());
        tablet.setBattery(75, true, System.currentTimeMillis());
        page.tap(FindDeviceResources.Id.refresh_button);
        String detail = "/mic/find/v6.1/identified/device/detail";
        for (int i = 0; i < 100 && server.requests(detail).isEmpty(); i++) {
            page.idle();
        }
        assertEquals(tablet.fid, server.requests(detail).get(0).param("cloudsp_targetFid"));

        page.text("9 River Road");
        page.text("75");
        MainPage.draw("device-refresh");
    }
}
