package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.R;

import findcloud.FindCloudServer;

/**
 * The launcher opens the main page: the map with its buttons behind the device-list sheet,
 * which lists the account's devices that the cloud keeps, and the tabs under it; the map shows the
 * devices' markers on the Devices tab only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMapAndDeviceListTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void launcherShowsMapListOfCloudDevicesAndTabs() throws Exception {
        FindCloudServer.Device tablet = cloud.server().bindDevice(HostServices.ACCOUNT_USER_ID, "pad", "Study tablet");
        tablet.setLocation(39.9, 116.3, 20, System.currentTimeMillis() - 60_000);
        FindCloudServer.Device phone = cloud.server().bindDevice(HostServices.ACCOUNT_USER_ID, "phone", "Old phone");
        phone.setLocation(31.2, 121.4, 20, System.currentTimeMillis() - 120_000);

        MainPage page = MainPage.start(cloud.server());
        Activity activity = page.controller.get();

        MainPageRun.waitForText(activity, "Study tablet");
        MainPageRun.waitForText(activity, "Old phone");
        View map = activity.findViewById(R.id.map);
        assertTrue(map.isShown());
        assertTrue(map.getHeight() > activity.getWindow().getDecorView().getHeight() / 2);
        MainPageRun.waitForText(activity, activity.getString(R.string.first_page));
        MainPageRun.waitForText(activity, activity.getString(R.string.items_page));
        MainPageRun.waitForText(activity, activity.getString(R.string.second_page));
        MainPageRun.waitForText(activity, activity.getString(R.string.third_page));
        assertFalse(cloud.server().requests("/mic/find/v6.1/identified/family/device/list").isEmpty());

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (OutputStream out = new FileOutputStream("target/screens/main-page.png")) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        assertEquals(decor.getWidth(), bitmap.getWidth());

        // The markers of both devices are on the map on the Devices tab, not on the Items tab, and again after coming back.
        BaiduMap baiduMap = MainPageRun.find(decor, com.baidu.mapapi.map.MapView.class).getMap();
        assertEquals(2, shownMarkersAt(baiduMap, 39.9, 116.3, 31.2, 121.4));
        page.tapTab(FindDeviceResources.Id.thing_list);
        assertEquals(0, shownMarkersAt(baiduMap, 39.9, 116.3, 31.2, 121.4));
        page.tapTab(FindDeviceResources.Id.device_list);
        assertEquals(2, shownMarkersAt(baiduMap, 39.9, 116.3, 31.2, 121.4));
    }

    /** The shown markers within a few kilometres of the points, latitude then longitude (the map's coordinates are offset from GPS). */
    private static int shownMarkersAt(BaiduMap map, double... points) {
        int count = 0;
        for (Overlay overlay : map.getOverlays()) {
            for (int i = 0; overlay instanceof Marker && overlay.isVisible() && i < points.length; i += 2) {
                if (Math.abs(((Marker) overlay).getPosition().latitude - points[i]) < 0.05
                        && Math.abs(((Marker) overlay).getPosition().longitude - points[i + 1]) < 0.05) {
                    count++;
                }
            }
        }
        return count;
    }
}
