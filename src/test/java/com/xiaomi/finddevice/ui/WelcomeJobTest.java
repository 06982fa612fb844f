package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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

import findcloud.FindCloudServer;

/**
 * The welcome page: on the first start of a signed-in phone with Find Device off, it
 * asks for the phone's status and offers to turn Find Device on; a tap on that button binds the
 * phone on the cloud, and once the user has answered the offline-finding prompt the main page lists
 * the account's devices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void turnOnFromWelcomePageBindsThePhoneThenShowsMainPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FindCloudServer server = cloud.server();
        server.bindDevice(HostServices.ACCOUNT_USER_ID, "pad", "Study tablet")
                .setLocation(39.9, 116.4, 20, System.currentTimeMillis() - 60_000);

        MainPage page = MainPage.firstRun();
        page.text(app.getString(FindDeviceResources.StringRes.find_welcome_fragment_first_content_title));
        page.text(app.getString(FindDeviceResources.StringRes.find_welcome_fragment_button_not_opne_find));
        MainPage.draw("welcome");
        page.tap(app.getString(FindDeviceResources.StringRes.find_welcome_fragment_button_open_find));

        String bind = "/mic/find/v6.2/identified/device/bind";
        for (int i = 0; i < 100 && server.requests(bind).isEmpty(); i++) {
            page.idle();
        }
        assertEquals(1, server.requests(bind).size());
        page.tap(app.getString(FindDeviceResources.StringRes.open_offline_find_dialog_button_cancel));
        page.text("Study tablet");
        assertEquals(2, server.boundDevices(HostServices.ACCOUNT_USER_ID).size());
        assertTrue(page.fragment().isAdded());
    }
}
