package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.ui.devicelist.FindDeviceDetailView;

/**
 * Opening a device's detail card: a tap on a device of the list pushes its detail card over the map, on a sheet
 * that slides in and shows, with the device's name.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void tapOnListedDeviceShowsItsDetailCard() throws Exception {
        cloud.server().bindDevice(HostServices.ACCOUNT_USER_ID, "pad", "Study tablet")
                .setLocation(39.9, 116.3, 20, System.currentTimeMillis() - 60_000);
        cloud.server().bindDevice(HostServices.ACCOUNT_USER_ID, "phone", "Old phone")
                .setLocation(31.2, 121.4, 20, System.currentTimeMillis() - 120_000);
        MainPageRun.turnFindDeviceOn(cloud.server());
        Activity activity = MainPageRun.start(true).get();

        View row = (View) MainPageRun.waitForText(activity, "Study tablet").getParent().getParent();
        assertTrue(row.performClick());

        FindDeviceDetailView detail = MainPageRun.waitForShown(activity, FindDeviceDetailView.class);
        MainPageRun.idle(1000);
        assertNotNull(MainPageRun.texts(detail).toString(), MainPageRun.findText(detail, "Study tablet"));
    }
}
