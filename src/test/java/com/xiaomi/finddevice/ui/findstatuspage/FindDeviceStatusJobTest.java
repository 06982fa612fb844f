package com.xiaomi.finddevice.ui.findstatuspage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.preference.CheckBoxPreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

/**
 * Turning Find Device on from its status page (JOBS.md C.1), opened by its action
 * FINDDEVICE_STATUS: the switch, the confirmation dialog, then the phone bound on the cloud and
 * shown on.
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
        HostServices.addAccount(app);
        Intent intent = new Intent("com.xiaomi.finddevice.FINDDEVICE_STATUS").setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        intent.setClassName(app, name);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        JobRun.idle();
        JobRun.draw(activity, "find-device-status-off");

        JobRun.tap(activity.getWindow().getDecorView(), app.getString(FindDeviceResources.StringRes.find_device_status_title_phone));
        JobRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(FindDeviceResources.StringRes.find_device_status_guide_open_phone_find__button_confirm));
        JobRun.until("this phone bound", () -> cloud.server().boundDevices(HostServices.ACCOUNT_USER_ID).size() == 1);
        JobRun.until("Find Device on", () -> FindDeviceStatusManagerInternal.get(app).isLastStatusOpen());
        // Then the page offers offline finding; the user declines it here (C.2 turns it on).
        String decline = app.getString(FindDeviceResources.StringRes.open_offline_find_dialog_button_cancel);
        JobRun.until("offline finding offered", () -> JobRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(decline));
        JobRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), decline);
        JobRun.until("status page shows it on", () -> ((CheckBoxPreference) fragment(activity).findPreference("findDeviceStatus")).isChecked());
        JobRun.idle();
        JobRun.draw(activity, "find-device-status-on");
        assertEquals(cloud.server().boundDevices(HostServices.ACCOUNT_USER_ID).get(0).fid,
                FindDeviceStatusManagerInternal.get(app).getFindDeviceInfo(app).fid);
    }

    private static FindDeviceStatusFragment fragment(Activity activity) {
        return (FindDeviceStatusFragment) ((androidx.fragment.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}
