package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Message;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.HostServices;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import findcloud.FindCloudServer;

/**
 * Family sharing: the family tab lists the members sharing with the account and
 * where they are; "add member" asks the cloud-service app; a member's detail shows the place, and
 * removing the member stops the sharing on the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class FamilySharingJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void familyTabListsMembersAddsAndRemoves() throws Exception {
        FindCloudServer server = cloud.server();
        server.addMember(HostServices.ACCOUNT_USER_ID, "2001", "Mom", 39.9, 116.4, "1 Palace Street");
        server.addMember(HostServices.ACCOUNT_USER_ID, "2002", "Dad", 31.2, 121.5, "9 River Road");
        List<Message> addMember = HostServices.addCloudServiceAddMember(RuntimeEnvironment.getApplication());

        MainPage page = MainPage.start(server);
        page.tapTab(FindDeviceResources.Id.family_page);
        page.text("Mom");
        page.text("Dad");
        page.text("9 River Road");

        page.tap("Add member");
        assertEquals(1, addMember.size());
        assertEquals("micloudfind", addMember.get(0).getData().getString("resId"));

        page.tap("Mom");
        page.text("1 Palace Street");
        page.tap("Remove member");
        page.tap("Remove from family");
        for (int i = 0; i < 100 && server.requests("/mic/find/v6.0/identified/user/share/member/stop").isEmpty(); i++) {
            page.idle();
        }
        assertEquals("2001", server.requests("/mic/find/v6.0/identified/user/share/member/stop").get(0).param("cloudsp_targetUserId"));
        assertFalse(server.members(HostServices.ACCOUNT_USER_ID).containsKey("2001"));
        // The family list no longer shows the removed member, also after a tab switch.
        com.xiaomi.finddevice.JobRun.until("the list without Mom", () -> !page.tree().contains("Mom"));
        page.tapTab(FindDeviceResources.Id.device_list);
        page.tapTab(FindDeviceResources.Id.family_page);
        page.text("Dad");
        assertFalse(page.tree().contains("Mom"));
    }
}
