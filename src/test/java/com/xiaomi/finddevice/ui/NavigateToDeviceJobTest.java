package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.ui.devicelist.FindDeviceDetailView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import findcloud.FindCloudServer;

/**
 * Navigate to a device: on a phone with one map app, a tap on the location card of a
 * device's detail card opens that app at the device's place, in the app's coordinate system as the
 * cloud sent it, named after the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class NavigateToDeviceJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void locationCardOpensTheMapAppAtTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName amap = new ComponentName("com.autonavi.minimap", "com.autonavi.minimap.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(amap);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(amap, launcher);
        FindCloudServer server = cloud.server();
        server.bindDevice(HostServices.ACCOUNT_USER_ID, "phone", "Old phone")
                .setLocation(39.9, 116.4, 20, System.currentTimeMillis() - 60_000);
        server.addPlace(39.9, 116.4, "1 Palace Street", "Dongcheng");

        MainPage page = MainPage.start(server);
        page.tap("Old phone");
        TextView address = null;
        for (int i = 0; i < 20 && (address == null || !"1 Palace Street".contentEquals(address.getText())); i++) {
            page.idle();
            for (View root : MainPage.roots()) {
                FindDeviceDetailView detail = MainPageRun.find(root, FindDeviceDetailView.class);
                address = detail != null && detail.isShown() ? detail.findViewById(FindDeviceResources.Id.device_address) : address;
            }
        }
        assertNotNull(address);
        assertEquals("1 Palace Street", address.getText().toString());
        page.tap(FindDeviceResources.Id.route_container);

        Intent started = shadowOf(app).getNextStartedActivity();
        while (started != null && !Intent.ACTION_VIEW.equals(started.getAction())) {
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no map app started", started);
        assertEquals("com.autonavi.minimap", started.getPackage());
        Uri uri = started.getData();
        assertEquals("androidamap", uri.getScheme());
        assertEquals("Old phone", uri.getQueryParameter("poiname"));
        // GCJ-02 lies some hundred metres off the GPS point in Beijing.
        double lat = Double.parseDouble(uri.getQueryParameter("lat"));
        double lon = Double.parseDouble(uri.getQueryParameter("lon"));
        assertTrue(uri.toString(), Math.abs(lat - 39.9) < 0.01 && Math.abs(lon - 116.4) < 0.01 && (lat != 39.9 || lon != 116.4));
    }
}
