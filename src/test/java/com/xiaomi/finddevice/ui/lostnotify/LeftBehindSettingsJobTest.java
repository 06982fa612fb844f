package com.xiaomi.finddevice.ui.lostnotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.coreserver.business.lostnotify.LostNotifyBusiness;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.ui.MainPage;
import com.xiaomi.finddevice.v2.job.JobDriver;
import com.xiaomi.mi_connect_service.ContinuityService;
import com.xiaomi.mi_connect_service.PairedIphone;
import com.xiaomi.finddevice.ui.v2map.trustlocation.TrustLocationActivity;
import findcloud.FindCloudServer;

/**
 * The left-behind settings of another device and its trusted locations, on the
 * page the detail card's "Left-behind alerts" opens (LeftBehindNotificationSettingActivity with the
 * device and component): for a tag, kept on this phone; for an iPhone tied to this phone (its app
 * running, kept alive by the pair service), kept on the cloud and told to the iPhone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp", shadows = HostServices.PhoneGeocoder.class)
public class LeftBehindSettingsJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    private Application app;
    private FindCloudServer.Device other;
    private LeftBehindNotificationSettingActivity page;
    /** The map page's request and its answer, once a place is picked there. */
    private Intent picked;
    private Intent pickedResult;

    /** From the main page: the device's card, then its left-behind alerts. */
    private void openTheSettingsOf(String name) throws Exception {
        app = RuntimeEnvironment.getApplication();
        MainPage main = MainPage.start(cloud.server());
        main.tap(name);
        main.tap(app.getString(R.string.lost_notify));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(LeftBehindNotificationSettingActivity.class.getName(), settings.getComponent().getClassName());
        page = Robolectric.buildActivity(LeftBehindNotificationSettingActivity.class, settings).setup().get();
        JobRun.idle();
    }

    /** The owner's tag, bound on the cloud, its settings opened from its card. */
    private void openTheSettingsOfATag() throws Exception {
        other = cloud.server().bindDevice(HostServices.ACCOUNT_USER_ID, "mi_tag", "Key tag");
        other.setLocation(39.9, 116.4, 20, System.currentTimeMillis());
        other.accessory = new JSONObject().put("didModel", "tag.v1").put("stage", 2);
        openTheSettingsOf("Key tag");
    }

    @Test
    public void leftBehindSwitchIsStored() throws Exception {
        openTheSettingsOfATag();
        FDevice device = JobRun.device(other.fid);
        JobRun.draw(page, "left-behind-settings");
        CompoundButton lostNotify = page.findViewById(R.id.ssc_switch_lost_notify);
        assertFalse(lostNotify.isChecked());
        lostNotify.performClick();
        // The stored state is read as the page reads it, off the main thread (Room).
        JobRun.until("left-behind alert stored on", () -> {
            try {
                return JobRun.onBackground(() -> LostNotifyBusiness.getInstance().getDeviceLostNotifyState(device, "0"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void iphoneLeftBehindNoticeIsSetOnTheCloudAndTheIphone() throws Exception {
        // An iPhone of the account paired with this phone (its find app running), in reach, reporting this phone
        // as the one it connects to.
        ContinuityService phone = new ContinuityService("lyra-this-phone");
        PairedIphone iphone = new PairedIphone("lyra-iphone");
        phone.pair(iphone);
        HostServices.addContinuityService(phone);
        other = cloud.server().bindDevice(HostServices.ACCOUNT_USER_ID, "apple_iphone", "Work iPhone");
        other.setLocation(39.9, 116.4, 20, System.currentTimeMillis() - 60_000);
        other.apple = new JSONObject().put("deviceLyraDid", "lyra-iphone").put("connectDeviceLyraDid", "lyra-this-phone");
        app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        // the phone's start joins the continuity service (its batch jobs)
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        for (int i = 0; i < 8 && JobDriver.runBatchJob(); i++) {
            JobRun.idle();
        }
        iphone.connect();
        openTheSettingsOf("Work iPhone");

        CompoundButton lostNotify = page.findViewById(R.id.ssc_switch_lost_notify);
        assertFalse(lostNotify.isChecked());
        lostNotify.performClick();
        JobRun.until("the iPhone told to notify its owner", () -> Boolean.TRUE.equals(iphone.separateNotify));
        assertEquals("enable", cloud.server().separateNotify(other.fid).getString("featureStatus"));
        assertTrue(DeviceDataManager.getDeviceSeparateInfo(other.fid).isEnable());
        JobRun.until("the switch stays on", lostNotify::isChecked);
        JobRun.draw(page, "iphone-left-behind-settings");
    }

    /** From the settings page: add a trusted location, pick the park the phone is at on the map, confirm it. */
    private void pickTheParkOnTheMap() throws Exception {
        JobRun.tap(page.getWindow().getDecorView(), app.getString(R.string.add_trust_location));
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(TrustLocationActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The phone's fix, and the place its geocoder names there, which the map page centres on and offers.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Address park = new Address(Locale.getDefault());
        park.setFeatureName("Jingshan Park");
        park.setLocality("Beijing");
        park.setSubLocality("Xicheng");
        park.setLatitude(39.925);
        park.setLongitude(116.397);
        HostServices.PhoneGeocoder.addPlace(park);
        TrustLocationActivity map = Robolectric.buildActivity(TrustLocationActivity.class, pick.intent).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.925);
        fix.setLongitude(116.397);
        fix.setAccuracy(15);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        View confirm = map.findViewById(R.id.button);
        JobRun.until("the place offered for confirming", confirm::isEnabled);
        assertEquals("Jingshan Park", ((TextView) map.findViewById(R.id.location_title)).getText().toString());
        JobRun.draw(map, "trusted-location-map");
        JobRun.tap(map.getWindow().getDecorView(), ((TextView) confirm).getText().toString());
        JobRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.trust_location_dialog_button_this));
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        picked = pick.intent;
        pickedResult = shadowOf(map).getResultIntent();
    }

    @Test
    public void trustedLocationPickedOnTheMapIsAddedOnTheCloud() throws Exception {
        openTheSettingsOfATag();
        pickTheParkOnTheMap();
        shadowOf(page).receiveResult(picked, Activity.RESULT_OK, pickedResult);

        JobRun.until("the trusted location on the cloud", () -> !cloud.server().trustedLocations().isEmpty());
        JSONObject location = cloud.server().trustedLocations().get(0);
        assertEquals(other.fid, location.getString("targetFid"));
        assertEquals("Jingshan Park", location.getString("locationName"));
        assertTrue(location.getInt("radius") > 0);
    }

    @Test
    public void trustedLocationTheCloudRefusesIsReportedAsNotAdded() throws Exception {
        openTheSettingsOfATag();
        pickTheParkOnTheMap();
        // The tag is taken off the account elsewhere meanwhile, so the cloud refuses the location.
        other.bound = false;
        shadowOf(page).receiveResult(picked, Activity.RESULT_OK, pickedResult);

        JobRun.until("the add reported as failed",
                () -> app.getString(R.string.trust_location_add_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(cloud.server().trustedLocations().isEmpty());
    }
}
