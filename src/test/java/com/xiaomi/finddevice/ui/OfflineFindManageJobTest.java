package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.ui.findstatuspage.FindDeviceStatusActivity;

/**
 * The headset app's prompt to turn offline finding on: ENABLE_OFFLINE for a paired
 * headset's address, as the system's Bluetooth app knows it, shows the enable dialog; its confirm opens
 * the Find Device status page, and when that page returns the caller gets OK.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineFindManageJobTest {
    private static final String MAC = "A4:C1:38:0B:2E:51";

    @Test
    public void enableOfflinePromptOpensTheStatusPageAndAnswersOk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        HostServices.addPairedHeadset(new JSONObject().put("mac", MAC).put("deviceType", "headset")
                .put("modelName", "Buds 5 Pro").put("sn", "HS2410070042").put("isSupportNewFind", "true"));
        Intent intent = new Intent(OfflineFindManageActivity.ENABLE_OFFLINE_ACTION).setPackage(app.getPackageName()).putExtra("mac", MAC);
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        OfflineFindManageActivity prompt = Robolectric.buildActivity(OfflineFindManageActivity.class, intent.setClassName(app, name))
                .setup().get();
        JobRun.idle();
        assertEquals("HS2410070042", prompt.serialNumber);
        DialogFragment dialog = (DialogFragment) prompt.getSupportFragmentManager().findFragmentByTag("enable_phone_network_location");
        JobRun.draw(dialog.getDialog().getWindow().getDecorView(), "offline-find-prompt");

        JobRun.tap(dialog.getDialog().getWindow().getDecorView(), app.getString(R.string.enable_offline_confirm));
        ShadowActivity.IntentForResult status = shadowOf(prompt).getNextStartedActivityForResult();
        assertEquals(FindDeviceStatusActivity.class.getName(), status.intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(FindDeviceStatusActivity.class, status.intent).setup().get();
        JobRun.idle();
        JobRun.draw(page, "offline-find-prompt-status-page");
        page.onBackPressed();
        JobRun.idle();
        assertTrue(page.isFinishing());
        shadowOf(prompt).receiveResult(status.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(prompt.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(prompt).getResultCode());
    }

    @Test
    public void offlineGuidePromptShowsItsDialogAndItsConfirmOpensTheStatusPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        HostServices.addPairedHeadset(new JSONObject().put("mac", MAC).put("deviceType", "headset")
                .put("modelName", "Buds 5 Pro").put("sn", "HS2410070042").put("isSupportNewFind", "true"));
        Intent intent = new Intent(OfflineFindManageActivity.SHOW_OFFLINE_GUIDE_ACTION).setPackage(app.getPackageName()).putExtra("mac", MAC);
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        OfflineFindManageActivity prompt = Robolectric.buildActivity(OfflineFindManageActivity.class, intent.setClassName(app, name))
                .setup().get();
        JobRun.idle();
        DialogFragment dialog = (DialogFragment) prompt.getSupportFragmentManager().findFragmentByTag("offline_guide");
        assertNotNull("the guide action shows the offline guide dialog", dialog);

        JobRun.tap(dialog.getDialog().getWindow().getDecorView(), app.getString(R.string.enable_offline_guid_confirm));
        ShadowActivity.IntentForResult status = shadowOf(prompt).getNextStartedActivityForResult();
        assertEquals(FindDeviceStatusActivity.class.getName(), status.intent.getComponent().getClassName());
        shadowOf(prompt).receiveResult(status.intent, Activity.RESULT_CANCELED, null);
        assertTrue(prompt.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(prompt).getResultCode());
    }
}
