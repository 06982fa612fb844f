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
import org.junit.Before;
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

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.coreserver.business.lostnotify.LostNotifyBusiness;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.ui.v2map.trustlocation.TrustLocationActivity;
import findcloud.FindCloudServer;

/**
 * The left-behind settings of another device (JOBS.md B.7) and its trusted locations (B.8), on the
 * page the detail card's "notification settings" opens (LeftBehindNotificationSettingActivity with
 * the device and component).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostServices.PhoneGeocoder.class)
public class LeftBehindSettingsJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    private Application app;
    private FindCloudServer.Device other;
    private FDevice device;
    private LeftBehindNotificationSettingActivity page;

    @Before
    public void openTheSettingsOfAnotherDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        JobRun.signInAndTurnOn(app);
        other = cloud.server().bindDevice(HostServices.ACCOUNT_USER_ID, "phone", "Other phone");
        other.setLocation(39.9, 116.4, 20, System.currentTimeMillis());
        device = JobRun.device(other.fid);
        Intent intent = new Intent(app, LeftBehindNotificationSettingActivity.class)
                .putExtra(LeftBehindNotificationSettingActivity.KEY_DEVICE_WITH_COMPONENT, new DeviceWithComponent("0", device));
        page = Robolectric.buildActivity(LeftBehindNotificationSettingActivity.class, intent).setup().get();
        JobRun.idle();
    }

    @Test
    public void leftBehindSwitchIsStored() throws Exception {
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
    public void trustedLocationPickedOnTheMapIsAddedOnTheCloud() throws Exception {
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
        JobRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.trust_location_dialog_button_this_device));
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());

        JobRun.until("the trusted location on the cloud", () -> !cloud.server().trustedLocations().isEmpty());
        JSONObject location = cloud.server().trustedLocations().get(0);
        assertEquals(other.fid, location.getString("targetFid"));
        assertEquals("Jingshan Park", location.getString("locationName"));
        assertTrue(location.getInt("radius") > 0);
    }
}
