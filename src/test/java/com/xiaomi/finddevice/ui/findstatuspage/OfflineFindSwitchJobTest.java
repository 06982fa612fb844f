package com.xiaomi.finddevice.ui.findstatuspage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import androidx.preference.CheckBoxPreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import app.bluetooth.AppKeyManager;
import app.bluetooth.OfflineFindSettings;
import findcloud.FindCloudServer;

/**
 * Turning offline finding on and off for this phone from the status page's switch, on a
 * phone that supports it, with Find Device on and the cloud-service app's master key installed: the app
 * key, the root key sent to the cloud, the phone's offline finding on there, stored and shown on; then,
 * after the account app's password check, off there, stored and shown off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineFindSwitchJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void switchTurnsOfflineFindingOnAndOffOnTheCloud() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), OfflineFindSettings.KEY_NO_NETWORK_SUPPORT_VERSION, 1);
        HostServices.addMasterKey();
        cloud.server().setCloudControl("fcsnHidden", "false");
        JobRun.signInAndTurnOn(app);
        shadowOf(AccountManager.get(app)).addAuthenticator("com.xiaomi");
        Intent intent = new Intent("com.xiaomi.finddevice.FINDDEVICE_STATUS").setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        intent.setClassName(app, name);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        JobRun.idle();
        CheckBoxPreference offlineFind = ((FindDeviceStatusFragment) ((androidx.fragment.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(android.R.id.content)).findPreference("offlineFindStatus");

        JobRun.tap(activity.getWindow().getDecorView(), offlineFind.getTitle().toString());
        FindCloudServer.Device phone = cloud.server().boundDevices(HostServices.ACCOUNT_USER_ID).get(0);
        JobRun.until("offline finding on on the cloud", () -> phone.offlineFind);
        JobRun.until("the switch shows it on", offlineFind::isChecked);
        JobRun.idle();
        JobRun.draw(activity, "offline-find-on");
        assertTrue(OfflineFindSettings.isOfflineFindEnabled(app));
        FindCloudServer.Request open = cloud.server().requests("/mic/find/v5.0/identified/fcsn/open").get(0);
        // The root key sent, under app key 1 of the cloud-service app, is the one the phone keeps.
        assertEquals("1", open.params.get("cloudsp_appKeyVersion"));
        byte[] appKey = android.util.Base64.decode(AppKeyManager.getAppKeyFromSp(app, 1).appKey, android.util.Base64.NO_WRAP);
        assertEquals(AppKeyManager.getRootKey(app), encoding.Base64Util.encode(
                new util.common.AesCoder(appKey).decryptBytes(encoding.Base64Util.decode(open.params.get("cloudsp_encryptedRootKey")))));

        JobRun.tap(activity.getWindow().getDecorView(), offlineFind.getTitle().toString());
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(check.intent, Activity.RESULT_OK, null);
        JobRun.until("offline finding off on the cloud", () -> !phone.offlineFind);
        JobRun.until("the switch shows it off", () -> offlineFind.isEnabled() && !offlineFind.isChecked());
        JobRun.draw(activity, "offline-find-off");
        assertFalse(OfflineFindSettings.isOfflineFindEnabled(app));
    }

    @Test
    public void cancellingThePasswordCheckLeavesOfflineFindingOffAndTheSwitchUsable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), OfflineFindSettings.KEY_NO_NETWORK_SUPPORT_VERSION, 1);
        HostServices.addMasterKey();
        cloud.server().setCloudControl("fcsnHidden", "false");
        JobRun.signInAndTurnOn(app);
        shadowOf(AccountManager.get(app)).addAuthenticator("com.xiaomi");
        // The account's password has expired, so turning offline finding on asks the account app first.
        AccountManager.get(app).setPassword(AccountManager.get(app).getAccountsByType("com.xiaomi")[0], null);
        Intent intent = new Intent("com.xiaomi.finddevice.FINDDEVICE_STATUS").setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        intent.setClassName(app, name);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        JobRun.idle();
        CheckBoxPreference offlineFind = ((FindDeviceStatusFragment) ((androidx.fragment.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(android.R.id.content)).findPreference("offlineFindStatus");

        JobRun.tap(activity.getWindow().getDecorView(), offlineFind.getTitle().toString());
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(check.intent, Activity.RESULT_CANCELED, null);
        JobRun.until("the switch usable again, off", () -> offlineFind.isEnabled() && !offlineFind.isChecked());
        assertFalse(cloud.server().boundDevices(HostServices.ACCOUNT_USER_ID).get(0).offlineFind);
        assertFalse(OfflineFindSettings.isOfflineFindEnabled(app));
    }
}
