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

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.R;

import findcloud.FindCloudServer;

/**
 * A.2: the launcher opens the main page: the map with its buttons behind the device-list sheet,
 * which lists the account's devices that the cloud keeps, and the tabs under it.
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

        MainPageRun.turnFindDeviceOn(cloud.server());
        Activity activity = MainPageRun.start(true).get();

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
    }
}
