package com.xiaomi.finddevice.ui.findstatuspage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.Arrays;
import java.util.List;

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
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerService;

/**
 * The status page's permissions entry opens the permission page to revoke them.
 * Withdrawing the privacy consent, from the status page's privacy entry: the privacy
 * page opens the user agreement (offline: the packaged page); its revoke entry, once confirmed
 * (a cancel sends nothing), checks the account, closes Find Device and withdraws on the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindDevicePrivacyPolicyJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void revokeClosesFindDeviceAndWithdrawsOnTheCloud() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobRun.signInAndTurnOn(app);
        String devId = cloud.server().boundDevices(HostServices.ACCOUNT_USER_ID).get(0).devId;
        // The account app's authenticator (its password check), and the app's own status service with the
        // manage permission that the system's find-device app holds.
        shadowOf(AccountManager.get(app)).addAuthenticator("com.xiaomi");
        shadowOf(app).grantPermissions("miui.cloud.finddevice.ManageFindDevice");
        Intent bind = new Intent().setClassName(app, FindDeviceStatusManagerService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(FindDeviceStatusManagerService.class, bind).create().get().onBind(bind));
        Intent intent = new Intent("com.xiaomi.finddevice.FINDDEVICE_STATUS").setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        intent.setClassName(app, name);
        Activity status = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        JobRun.idle();
        JobRun.draw(status, "privacy-status-page");

        // The permissions entry opens the permission page to revoke them.
        JobRun.tap(status.getWindow().getDecorView(), app.getString(FindDeviceResources.StringRes.permission_management));
        Activity permissions = Robolectric.buildActivity(FindDevicePermissionDeclareActivity.class,
                shadowOf(status).getNextStartedActivity()).setup().get();
        JobRun.idle();
        JobRun.draw(permissions, "permission-revoke-page");
        List<String> shown = JobRun.texts(permissions.getWindow().getDecorView());
        assertTrue(shown.contains(app.getString(FindDeviceResources.StringRes.btn_revoke_permission)));
        assertTrue(permissions.findViewById(FindDeviceResources.Id.accept_btn) instanceof Button);
        // Revoking lists the permissions as text: the checkboxes of the declaration are hidden with their category.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(
                app.getString(FindDeviceResources.StringRes.find_permission_phone_title),
                app.getString(FindDeviceResources.StringRes.find_permission_phone_summary),
                app.getString(FindDeviceResources.StringRes.find_permission_sms_title),
                app.getString(FindDeviceResources.StringRes.find_permission_sms_summary))));
        assertFalse(showsCheckBox(permissions.getWindow().getDecorView()));

        // The phone's permission app, which offers the app's permission instructions.
        PackageInfo permissionApp = new PackageInfo();
        permissionApp.packageName = "com.lbe.security.miui";
        permissionApp.applicationInfo = new ApplicationInfo();
        permissionApp.applicationInfo.packageName = permissionApp.packageName;
        permissionApp.applicationInfo.metaData = new Bundle();
        permissionApp.applicationInfo.metaData.putBoolean("miui.supportPermissionInstruction", true);
        shadowOf(app.getPackageManager()).installPackage(permissionApp);

        JobRun.tap(status.getWindow().getDecorView(), app.getString(FindDeviceResources.StringRes.privacy_settings));
        ShadowActivity.IntentForResult privacyStart = shadowOf(status).getNextStartedActivityForResult();
        Activity privacy = Robolectric.buildActivity(FindDevicePrivacyPolicyActivity.class, privacyStart.intent).setup().get();
        JobRun.idle();
        JobRun.draw(privacy, "privacy-page");

        // The user agreement, with the phone offline: the page packaged in the app.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        JobRun.tap(privacy.getWindow().getDecorView(), app.getString(FindDeviceResources.StringRes.user_agreement_title));
        LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class, shadowOf(privacy).getNextStartedActivity()).setup().get();
        JobRun.idle();
        JobRun.draw(licence, "licence-page");
        String page = shadowOf(licence.webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/en_US/brivator_license.html", page);
        app.getAssets().open(page.substring("file:///android_asset/".length())).close();
        shadowOf(connectivity).setActiveNetworkInfo(network);

        String revoke = app.getString(FindDeviceResources.StringRes.revoke_settings_category);
        assertTrue(JobRun.texts(privacy.getWindow().getDecorView()).containsAll(Arrays.asList(revoke,
                app.getString(FindDeviceResources.StringRes.permission_settings_category))));
        // Find Device is on: the first dialog asks to close it; cancelled, nothing leaves the phone.
        JobRun.tap(privacy.getWindow().getDecorView(), revoke);
        JobRun.draw(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "privacy-revoke-dialog");
        JobRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(FindDeviceResources.StringRes.brivator_confusion_cancel));
        assertTrue(cloud.server().requests("/mic/find/v6.1/identified/device/unbind").isEmpty());
        assertEquals(1, cloud.server().boundDevices(HostServices.ACCOUNT_USER_ID).size());

        JobRun.tap(privacy.getWindow().getDecorView(), revoke);
        JobRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(FindDeviceResources.StringRes.brivator_confusion_ok));
        ShadowActivity.IntentForResult check = shadowOf(privacy).getNextStartedActivityForResult();
        shadowOf(privacy).receiveResult(check.intent, Activity.RESULT_OK, null);
        JobRun.until("this phone unbound", () -> cloud.server().boundDevices(HostServices.ACCOUNT_USER_ID).isEmpty());
        String confirm = app.getString(FindDeviceResources.StringRes.revoke_privacy_confirm);
        // The withdrawal's confirm button counts down ten seconds before it takes a tap.
        JobRun.until("withdrawal offered", () -> JobRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(confirm));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        JobRun.draw(dialog, "privacy-withdraw-dialog");
        JobRun.tap(dialog, confirm);
        JobRun.until("withdrawal on the cloud", () -> !cloud.server().withdrawals().isEmpty());
        assertEquals(HostServices.ACCOUNT_USER_ID + "/" + devId, cloud.server().withdrawals().get(0));
        JobRun.until("privacy page closed", privacy::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(privacy).getResultCode());
        shadowOf(status).receiveResult(privacyStart.intent, Activity.RESULT_OK, null);
        JobRun.until("status page closed", status::isFinishing);
        assertFalse(JobRun.onBackground(() -> FindDeviceStatusManagerInternal.get(app).isOpen()));
    }

    private static boolean showsCheckBox(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof CheckBox) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsCheckBox(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
