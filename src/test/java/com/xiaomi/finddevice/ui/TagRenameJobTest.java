package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertEquals;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.ui.devicelist.TagRenameView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import findcloud.FindCloudServer;

/**
 * Tag rename and icon: the tag's detail card opens the rename sheet, which offers
 * the cloud's tag names; picking one and saving renames the tag on the cloud and on the card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TagRenameJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void renameSheetRenamesTheTagOnTheCloud() throws Exception {
        FindCloudServer server = cloud.server();
        server.addTagResource(1, "Wallet");
        server.addTagResource(2, "Backpack");
        FindCloudServer.Device tag = server.bindDevice(HostServices.ACCOUNT_USER_ID, "mi_tag", "Key tag");
        tag.setLocation(39.9, 116.4, 20, System.currentTimeMillis() - 60_000);
        tag.accessory = new JSONObject().put("didModel", "tag.v1").put("stage", 2)
                .put("customInfo", new JSONObject().put("name", "Key tag").put("iconId", "1"));

        MainPage page = MainPage.start(server);
        page.tap("Key tag");
        page.tap("Rename");
        page.tap("Backpack");
        JobRun.draw(page.controller.get(), "tag-rename");
        page.tap("Save");
        for (int i = 0; i < 100 && server.requests("/mic/find/v6.1/identified/accessory/name/update").isEmpty(); i++) {
            page.idle();
        }

        assertEquals("Backpack", tag.accessory.getJSONObject("customInfo").getString("name"));
        assertEquals("2", tag.accessory.getJSONObject("customInfo").getString("iconId"));
        // The sheet closes and the tag's detail card reads its new name.
        for (int i = 0; i < 30 && MainPageRun.find(page.controller.get().getWindow().getDecorView(), TagRenameView.class) != null; i++) {
            page.idle();
        }
        JobRun.draw(page.controller.get(), "tag-renamed");
        assertEquals(FindDeviceResources.Id.device_name, page.text("Backpack").getId());
    }
}
