package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.stream.Collectors;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.ui.devicelist.FindDeviceDetailView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import findcloud.FindCloudServer;

/**
 * This phone's own location: while the main page is open, the phone gets a GPS fix;
 * the map's location client hands it on, the app reports it to the cloud and asks the cloud's
 * geocoder for its address, which the phone's own detail card then shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SelfLocationJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void aFixIsReportedAndItsAddressShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.xiaomi.finddevice.v2.command.LostPhone.gpsOn();
        LocationManager locations = app.getSystemService(LocationManager.class);
        FindCloudServer server = cloud.server();
        server.addPlace(39.9, 116.4, "1 Palace Street", "Dongcheng");
        // Find Device was turned on earlier, and the phone reported a place yesterday.
        MainPageRun.turnFindDeviceOn(server);
        server.boundDevices(HostServices.ACCOUNT_USER_ID).get(0).setLocation(31.2, 121.4, 20, System.currentTimeMillis() - 86_400_000L);

        Activity activity = MainPage.start(server).controller.get();
        MainPageRun.waitForText(activity, "This device");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        String report = "/mic/find/v6.1/identified/device/report";
        for (int i = 0; i < 200 && (server.requests("/mic/find/v6.0/identified/geolocation").isEmpty() || receipts(server, report).isEmpty()); i++) {
            MainPageRun.idle(50);
        }
        // The report carries the fix (in the location client's GCJ-02, some hundred metres off).
        JSONObject reported = new JSONObject(receipts(server, report).get(0).param("cloudsp_receiptInfos"))
                .getJSONArray("receiptContent").getJSONObject(0).getJSONArray("componentList").getJSONObject(0).getJSONObject("gpsInfo");
        assertTrue(reported.toString(), Math.abs(reported.getDouble("latitude") - 39.9) < 0.01);

        View row = MainPageRun.waitForText(activity, "This device");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        FindDeviceDetailView detail = MainPageRun.waitForShown(activity, FindDeviceDetailView.class);
        TextView address = detail.findViewById(FindDeviceResources.Id.device_address);
        for (int i = 0; i < 100 && !"1 Palace Street".contentEquals(address.getText()); i++) {
            MainPageRun.idle(50);
        }
        assertEquals("1 Palace Street", address.getText().toString());
    }

    /** The receipts among the requests to the path (the cloud-control mission reports the phone's name there too). */
    private static List<FindCloudServer.Request> receipts(FindCloudServer server, String path) {
        return server.requests(path).stream().filter(r -> r.param("cloudsp_receiptInfos") != null)
                .collect(Collectors.toList());
    }
}
