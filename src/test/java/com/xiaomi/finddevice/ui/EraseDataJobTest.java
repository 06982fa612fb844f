package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import findcloud.FindCloudServer;

/**
 * Erasing another phone of the account (JOBS.md B.4), as the detail card starts it
 * (EraseDataActivity for result with the device as "device_info"): the erase button asks the
 * account to confirm its password; a cancelled check sends nothing, a confirmed one sends the
 * critical WIPE command for that phone to the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraseDataJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void confirmedEraseSendsWipeForTheOtherPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobRun.signInAndTurnOn(app);
        // The account app's authenticator, which answers a credential check with its password screen.
        shadowOf(AccountManager.get(app)).addAuthenticator("com.xiaomi");
        FindCloudServer.Device other = cloud.server().bindDevice(HostServices.ACCOUNT_USER_ID, "phone", "Other phone");
        other.setLocation(39.9, 116.4, 20, System.currentTimeMillis());
        Intent intent = new Intent(app, EraseDataActivity.class).putExtra("device_info", JobRun.device(other.fid));
        EraseDataActivity activity = Robolectric.buildActivity(EraseDataActivity.class, intent).setup().get();
        JobRun.idle();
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
    }
}
