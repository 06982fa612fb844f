package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.HostServices;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import findcloud.FindCloudServer;

/**
 * Location history: from the device list, a device's detail card opens its history;
 * the list shows the places the cloud kept for it, named by the cloud's geocoder; deleting all
 * records empties it on the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HistoryLocationJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void detailCardShowsTheDevicesKeptPlacesAndDeletesThem() throws Exception {
        FindCloudServer server = cloud.server();
        server.bindDevice(HostServices.ACCOUNT_USER_ID, "phone", "Blue phone").setLocation(31.2, 121.5, 30, System.currentTimeMillis());
        FindCloudServer.Device red = server.bindDevice(HostServices.ACCOUNT_USER_ID, "phone", "Red phone");
        long now = System.currentTimeMillis();
        red.setLocation(39.8, 116.3, 20, now - 7200_000);
        red.setLocation(39.9, 116.4, 20, now - 3600_000);
        server.addPlace(39.8, 116.3, "8 Station Road", "Fengtai");
        server.addPlace(39.9, 116.4, "1 Palace Street", "Dongcheng");

        MainPage page = MainPage.start(server);
        page.tap("Red phone");
        page.tap(FindDeviceResources.Id.location_history);

        page.text("1 Palace Street");
        page.text("8 Station Road");
        page.text("Dongcheng");
        assertEquals(red.fid, server.requests("/mic/find/v6.0/identified/device/location/history").get(0).param("cloudsp_targetFid"));

        page.tap("Delete location history");
        for (int i = 0; i < 100 && server.requests("/mic/find/v6.0/identified/device/history/delete").isEmpty(); i++) {
            page.idle();
        }
        assertTrue(red.history.isEmpty());
        page.text("No locations in the past week");
    }
}
