package com.xiaomi.finddevice.ui.findstatuspage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.List;
import java.util.stream.Collectors;

import androidx.preference.CheckBoxPreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import findcloud.FindCloudServer;

/**
 * Turning Find Device on and off from its status page, opened by its action
 * FINDDEVICE_STATUS. On: the switch, the confirmation dialog, with no account the sign-in dialog
 * and the account app's sign-in page, then the phone bound on the cloud and shown on. Off: the
 * switch, the confirmation dialog and the account app's password check; cancelled, it stays on;
 * confirmed, this phone alone is unbound.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindDeviceStatusJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void switchAndConfirmBindThisPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        // The account app's authenticator, with no account signed in yet.
        shadowOf(AccountManager.get(app)).addAuthenticator("com.xiaomi");
        Activity activity = openStatusPage(app);
        JobRun.draw(activity, "find-device-status-off");

        JobRun.tap(activity.getWindow().getDecorView(), app.getString(FindDeviceResources.StringRes.find_device_status_title_phone));
        JobRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(FindDeviceResources.StringRes.find_device_status_guide_open_phone_find__button_confirm));
        JobRun.draw(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "find-device-status-sign-in-dialog");
        JobRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(FindDeviceResources.StringRes.find_welcome_fragment_login_account_dialog_button_login));
        // The account app's sign-in page: the user signs in there.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        HostServices.addAccount(app);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        JobRun.until("this phone bound", () -> cloud.server().boundDevices(HostServices.ACCOUNT_USER_ID).size() == 1);
        JobRun.until("Find Device on", () -> FindDeviceStatusManagerInternal.get(app).isLastStatusOpen());
        // The page's helper saw no account when it opened, so it offers no offline finding (OfflineFindSwitchJobTest turns it on).
        JobRun.until("status page shows it on", () -> ((CheckBoxPreference) fragment(activity).findPreference("findDeviceStatus")).isChecked());
        JobRun.idle();
        JobRun.draw(activity, "find-device-status-on");
        assertEquals(cloud.server().boundDevices(HostServices.ACCOUNT_USER_ID).get(0).fid,
                FindDeviceStatusManagerInternal.get(app).getFindDeviceInfo(app).fid);
    }

    @Test
    public void switchOffAndPasswordCheckUnbindThisPhoneAlone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobRun.signInAndTurnOn(app);
        FindCloudServer.Device otherPhone = cloud.server().bindDevice(HostServices.ACCOUNT_USER_ID, "phone", "Other phone");
        shadowOf(AccountManager.get(app)).addAuthenticator("com.xiaomi");
        Activity activity = openStatusPage(app);
        CheckBoxPreference status = fragment(activity).findPreference("findDeviceStatus");
        String title = app.getString(FindDeviceResources.StringRes.find_device_status_title_phone);
        String confirm = app.getString(FindDeviceResources.StringRes.find_device_status_guide_close_phone_find__button_confirm);

        // The password check cancelled: nothing leaves the phone, the switch is on and usable again.
        JobRun.tap(activity.getWindow().getDecorView(), title);
        JobRun.draw(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "find-device-status-off-dialog");
        JobRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), confirm);
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(check.intent, Activity.RESULT_CANCELED, null);
        JobRun.until("switch usable again", status::isEnabled);
        assertTrue(status.isChecked());
        assertTrue(cloud.server().requests("/mic/find/v6.1/identified/device/unbind").isEmpty());

        JobRun.tap(activity.getWindow().getDecorView(), title);
        JobRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), confirm);
        check = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(check.intent, Activity.RESULT_OK, null);
        JobRun.until("status page shows it off", () -> status.isEnabled() && !status.isChecked());
        JobRun.draw(activity, "find-device-status-turned-off");
        assertEquals(List.of(otherPhone.fid), cloud.server().boundDevices(HostServices.ACCOUNT_USER_ID)
                .stream().map(device -> device.fid).collect(Collectors.toList()));
        assertFalse(JobRun.onBackground(() -> FindDeviceStatusManagerInternal.get(app).isOpen()));
    }

    /** Outside China the switch opens the permission page first; its result comes back here. */
    @Test
    public void permissionPageAgreeTurnsItOnAndCancelLeavesItOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        HostServices.addAccount(app);
        Activity activity = openStatusPage(app);
        FindDeviceStatusFragment page = fragment(activity);
        CheckBoxPreference status = page.findPreference("findDeviceStatus");

        page.onActivityResult(FindDeviceStatusFragment.REQUEST_PERMISSION_DECLARE, Activity.RESULT_CANCELED, null);
        JobRun.idle();
        assertTrue(cloud.server().boundDevices(HostServices.ACCOUNT_USER_ID).isEmpty());
        assertTrue(status.isEnabled());
        assertFalse(status.isChecked());

        page.onActivityResult(FindDeviceStatusFragment.REQUEST_PERMISSION_DECLARE, Activity.RESULT_OK, null);
        JobRun.until("this phone bound", () -> cloud.server().boundDevices(HostServices.ACCOUNT_USER_ID).size() == 1);
        // With the account there from the start, offline finding is offered too: not now.
        String notNow = app.getString(FindDeviceResources.StringRes.open_offline_find_dialog_button_cancel);
        JobRun.until("offline finding offered", () -> JobRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(notNow));
        JobRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), notNow);
        JobRun.until("status page shows it on", () -> status.isEnabled() && status.isChecked());
        JobRun.draw(activity, "find-device-status-agreed-on");
    }

    /** The status page, opened by its action as the system's settings open it. */
    static Activity openStatusPage(Application app) throws Exception {
        Intent intent = new Intent("com.xiaomi.finddevice.FINDDEVICE_STATUS").setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        intent.setClassName(app, name);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        JobRun.idle();
        return activity;
    }

    static FindDeviceStatusFragment fragment(Activity activity) {
        return (FindDeviceStatusFragment) ((androidx.fragment.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}
