package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.bluetooth.DeviceFidManager;
import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import findcloud.FindCloudServer;

/**
 * Erasing another phone of the account, from its detail card on the main page: the
 * card's erase button opens the erase page, whose erase button asks the account to confirm its
 * password; a cancelled check sends nothing, a confirmed one sends the critical WIPE command for
 * that phone to the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraseDataJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void confirmedEraseSendsWipeForTheOtherPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The account app's authenticator, which answers a credential check with its password screen.
        shadowOf(AccountManager.get(app)).addAuthenticator("com.xiaomi");
        FindCloudServer.Device other = cloud.server().bindDevice(HostServices.ACCOUNT_USER_ID, "phone", "Other phone");
        other.setLocation(39.9, 116.4, 20, System.currentTimeMillis());
        MainPage page = MainPage.start(cloud.server());
        page.tap("Other phone");
        page.tap(FindDeviceResources.Id.clear_data_container);
        EraseDataActivity activity = page.started(EraseDataActivity.class).get();
        JobRun.draw(activity, "erase-data-guide");
        String erase = app.getString(FindDeviceResources.StringRes.erase_data_setting_btn_erase);

        JobRun.tap(activity.getWindow().getDecorView(), erase);
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(check.intent, Activity.RESULT_CANCELED, null);
        JobRun.idle();
        assertTrue(cloud.server().commands().isEmpty());

        JobRun.tap(activity.getWindow().getDecorView(), erase);
        check = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(check.intent, Activity.RESULT_OK, null);
        JobRun.until("a WIPE command", () -> !cloud.server().commands().isEmpty());
        JSONObject command = cloud.server().commands().get(0);
        assertEquals("/mic/find/v6.0/identified/command/critical/send", command.getString("path"));
        assertEquals(other.fid, command.getString("cloudsp_targetFid"));
        assertEquals("33", command.getString("cloudsp_command"));
        // The sender is named by this phone's own device name, not the account's name.
        assertEquals(cloud.server().device(DeviceFidManager.getFid(app)).deviceName, command.getString("cloudsp_deviceName"));
    }
}
