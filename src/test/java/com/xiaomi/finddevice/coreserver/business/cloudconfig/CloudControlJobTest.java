package com.xiaomi.finddevice.coreserver.business.cloudconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bluetooth.NativePolicy;
import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.coreserver.MissionDriver;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

/**
 * Cloud control config: the app's start runs the repeating cloud-control mission,
 * which fetches the app's product policy from the cloud and keeps its flags for the other parts.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudControlJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void startFetchesAndKeepsThePolicyFlags() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud.server().setProductPolicy(null, new JSONObject().put("locationProvider", "baidu")
                .put("refreshPolicy", new JSONObject().put("noiseDuration", 90).put("locatingRefreshTime", 30))
                .put("aboutFindLink", new JSONObject().put("find_faqs", "https://faq.example").toString())
                .put("accessoryPolicy", new JSONObject().put("separateNotifyThresholdMs", 120000)
                        .put("trackingPolicy", new JSONObject().put("trackingNoticeSecs", 3600))));
        HostServices.addDeviceIdle(app);
        HostServices.addAccount(app);
        // The phone is signed in with Find Device on (its credential registered) before the
        // system runs the mission that the start queued.
        FutureTask<Void> open = new FutureTask<>(() -> {
            FindDeviceStatusManagerInternal.get(app).open(app, false, false);
            return null;
        });
        new Thread(open).start();
        while (!open.isDone()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        open.get();

        assertTrue(MissionDriver.idleUntil(() -> "baidu".equals(NativePolicy.getInstance().locationProvider)));
        NativePolicy policy = NativePolicy.getInstance();
        assertEquals(90, policy.noiseDuration);
        assertEquals(30, policy.locatingRefreshTime);
        assertEquals("https://faq.example", policy.findFaqs);
        assertEquals(120000L, policy.separateNotifyThresholdMs);
        assertEquals(3600, policy.trackingNoticeSecs);
        // kept in the device-protected storage, where it is read before the user unlocks
        assertEquals("baidu", app.createDeviceProtectedStorageContext()
                .getSharedPreferences(NativePolicy.PREFS_NAME, 0).getString("locationProvider", null));
    }

    @Test
    public void startReportsThePhonesDeviceInfoAfterPushRegistration() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        HostServices.addAccount(app);
        FutureTask<Void> open = new FutureTask<>(() -> {
            FindDeviceStatusManagerInternal.get(app).open(app, false, false);
            return null;
        });
        new Thread(open).start();
        while (!open.isDone()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        open.get();

        // The mission's last task, after the push registration, reports this phone's name.
        assertTrue(MissionDriver.idleUntil(() -> cloud.server().requests("/mic/find/v6.1/identified/device/report")
                .stream().anyMatch(r -> r.param("cloudsp_deviceName") != null)));
    }

    @Test
    public void accessoryPolicyWithoutTrackingBlockKeepsTheDefaults() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud.server().setProductPolicy(null, new JSONObject().put("locationProvider", "google")
                .put("refreshPolicy", new JSONObject()).put("aboutFindLink", "{}")
                .put("accessoryPolicy", new JSONObject().put("legacyEarphoneModelNames", "[]")));
        HostServices.addDeviceIdle(app);
        HostServices.addAccount(app);
        FutureTask<Void> open = new FutureTask<>(() -> {
            FindDeviceStatusManagerInternal.get(app).open(app, false, false);
            return null;
        });
        new Thread(open).start();
        while (!open.isDone()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        open.get();

        assertTrue(MissionDriver.idleUntil(() -> "google".equals(NativePolicy.getInstance().locationProvider)));
        assertEquals(300000L, NativePolicy.getInstance().separateNotifyThresholdMs);
        assertEquals(21600, NativePolicy.getInstance().trackingNoticeSecs);
    }
}
