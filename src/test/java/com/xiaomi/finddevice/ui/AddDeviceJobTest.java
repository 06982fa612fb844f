package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.HostServices;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import findcloud.FindCloudServer;

/**
 * The Items tab and "add device" (JOBS.md A.4): the tab lists the account's things that the cloud
 * keeps; its add button starts the pairing flow, whose dialog tells of the tag found and offers to
 * connect it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddDeviceJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void itemsTabListsThingsAndAddOpensThePairingDialog() throws Exception {
        FindCloudServer server = cloud.server();
        for (String name : new String[] {"Key tag", "Bag tag"}) {
            FindCloudServer.Device tag = server.bindDevice(HostServices.ACCOUNT_USER_ID, "mi_tag", name);
            tag.showInPage = "Thing";
            tag.setLocation(39.9, 116.4, 20, System.currentTimeMillis() - 60_000);
        }

        MainPage page = MainPage.start(server);
        page.tapTab(FindDeviceResources.Id.thing_list);
        page.text("Key tag");
        page.text("Bag tag");

        while (shadowOf(page.controller.get()).getNextStartedActivity() != null) {
            // Pages started before the tap (the permission request) are not the flow.
        }
        page.tap(FindDeviceResources.Id.image_add);
        Intent started = shadowOf(page.controller.get()).getNextStartedActivity();
        assertEquals("com.xiaomi.finddevice.bluetooth.miconnect", started.getAction());
        ResolveInfo flow = page.controller.get().getPackageManager().resolveActivity(started, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(flow.activityInfo.name);
        Robolectric.buildActivity(type, started).setup();
        page.idle();

        page.text("Xiaomi tag found nearby");
        page.text("Connect");
        MainPage.draw("add-device");
    }
}
