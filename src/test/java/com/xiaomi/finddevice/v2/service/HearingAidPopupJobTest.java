package com.xiaomi.finddevice.v2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.smarthome.core.modelconfig.PluginDeviceInfo;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.v2.FindMiConnectActivity;

import plugin.PluginStateManager;

/**
 * A hearing aid seen nearby: the scan starts QueryAndLaunchDialogFlowService with its
 * product id; the phone's smart-home configs name the model, a supported one, so the service opens
 * FindMiConnectActivity, whose dialog names the device by its config.
 */
@RunWith(RobolectricTestRunner.class)
public class HearingAidPopupJobTest {
    @Test
    public void opensThePairingDialogForAHearingAid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        HostServices.addAccount(app);
        PluginDeviceInfo config = new PluginDeviceInfo();
        config.setModel("miwls.fitting.p99cn");
        config.setProductId(20415);
        config.setName("Hearing Aid Pro");
        PluginStateManager.getInstance().putPluginInfo(config);

        Intent start = new Intent().setClassName(app, QueryAndLaunchDialogFlowService.class.getName())
                .putExtra("FIND_DEVICE_PID", 20415);
        Robolectric.buildService(QueryAndLaunchDialogFlowService.class, start).create().startCommand(0, 1);
        JobRun.until("activity started", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FindMiConnectActivity.class.getName(), opened.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(FindMiConnectActivity.class, opened).setup().get();
        JobRun.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(JobRun.texts(dialog.getWindow().getDecorView()).toString(), JobRun.texts(dialog.getWindow().getDecorView())
                .contains(activity.getString(R.string.finddevice_iot_discover_xiaomi_iot_custom, "Hearing Aid Pro")));
    }
}
