package com.xiaomi.finddevice.ui;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import findcloud.FindCloudServer;

/**
 * iPhone connection help: the detail card of an iPhone that reports this phone
 * (its trusted-device id from the continuity service) as the phone it connects to shows the help
 * card; a tap on it opens the help panel with the iPhone and phone settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IphoneConnectHelpJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void iphoneDetailCardOpensTheConnectionHelp() throws Exception {
        FindCloudServer server = cloud.server();
        FindCloudServer.Device iphone = server.bindDevice(HostServices.ACCOUNT_USER_ID, "apple_iphone", "Work iPhone");
        iphone.setLocation(39.9, 116.4, 20, System.currentTimeMillis() - 60_000);
        iphone.apple = new JSONObject().put("deviceLyraDid", "lyra-iphone").put("connectDeviceLyraDid", "lyra-this-phone");
        HostServices.addContinuityNetworking(RuntimeEnvironment.getApplication(), "lyra-this-phone");

        MainPage page = MainPage.start(server);
        page.tap("Work iPhone");
        JobRun.draw(page.controller.get(), "iphone-detail");
        page.tap("How to connect an iPhone");

        page.text("Keep the companion app open");
        page.text("Accept pairing from the iPhone");
    }
}
