package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.FindDeviceResources;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Mine tab: switching to it queries this phone's Find Device status and shows
 * it on the Find Device setting, whose tap opens the status page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MineTabJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void mineTabShowsFindDeviceOnAndOpensItsStatusPage() throws Exception {
        MainPage page = MainPage.start(cloud.server());
        page.tapTab(FindDeviceResources.Id.mine_page);

        assertEquals(FindDeviceResources.Id.tab_mine_find_setting_text, page.text("On").getId());
        page.tap("Find Device settings");
        Intent started = shadowOf(page.controller.get()).getNextStartedActivity();
        assertEquals("com.xiaomi.finddevice.FINDDEVICE_STATUS", started.getAction());
    }
}
