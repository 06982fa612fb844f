package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import findcloud.FindCloudServer;

/**
 * Lost mode for another phone of the account, from its detail card on the main page:
 * the card's lost-mode button opens the lost-mode page: guide, then the setting page;
 * an empty phone number is refused, then the LOST command with the number and message reaches the
 * cloud for that phone, and the card reads lost mode as on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LostModeJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void lostCommandWithNumberAndMessageReachesTheOtherPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FindCloudServer.Device other = cloud.server().bindDevice(HostServices.ACCOUNT_USER_ID, "phone", "Other phone");
        other.setLocation(39.9, 116.4, 20, System.currentTimeMillis());
        MainPage page = MainPage.start(cloud.server());
        page.tap("Other phone");
        page.tap(FindDeviceResources.Id.hc_lost_mode);
        LostModeActivity activity = page.started(LostModeActivity.class).get();
        JobRun.draw(activity, "lost-mode-guide");
        activity.findViewById(FindDeviceResources.Id.btn_positive).performClick();
        JobRun.idle();
        JobRun.draw(activity, "lost-mode-setting");

        activity.findViewById(FindDeviceResources.Id.btn_positive).performClick();
        assertEquals(app.getString(FindDeviceResources.StringRes.lost_mode_phone_number_empty_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(cloud.server().commands().isEmpty());

        // The owner types the number and the message into the page's text boxes.
        ((EditText) activity.findViewById(FindDeviceResources.Id.text_phone)).setText("13800138000");
        ((EditText) activity.findViewById(FindDeviceResources.Id.text_message_board)).setText("Please call me");
        activity.findViewById(FindDeviceResources.Id.btn_positive).performClick();
        JobRun.until("a LOST command", () -> !cloud.server().commands().isEmpty());

        JSONObject command = cloud.server().commands().get(0);
        assertEquals(other.fid, command.getString("cloudsp_targetFid"));
        assertEquals("32", command.getString("cloudsp_command"));
        assertEquals("13800138000", command.getString("cloudsp_lostContact"));
        assertEquals("Please call me", command.getString("cloudsp_lostContent"));
        assertEquals("disable", command.getString("cloudsp_foundNotify"));
        // The page then polls the device's details and ends with "lost sent" (17).
        JobRun.until("lost mode page ends", activity::isFinishing);
        assertEquals(17, shadowOf(activity).getResultCode());
        // The card reads lost mode as on, to start when the other phone comes online.
        String pending = app.getString(FindDeviceResources.StringRes.will_open_when_device_online);
        assertEquals(FindDeviceResources.Id.tv_lost_state_text, page.text(pending).getId());
    }
}
