package com.xiaomi.finddevice.coreserver.business.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.coreserver.MissionDriver;

/**
 * Product and things policy: the app's start asks the cloud, once a day, for the
 * tag models' policies and caches each model's capabilities and pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class ThingsPolicyJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void startCachesEachTagModelsPolicy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        HostServices.addAccount(app);
        cloud.server().setProductPolicy("miwls.fitting.p99cn", new JSONObject().put("supportBind", false)
                .put("supportIntoDetailPage", true).put("supportOtherTip", false)
                .put("thingsBindPictures", new JSONObject().put("discover", "https://cdn.example/discover.png")));
        cloud.server().setProductPolicy("miwls.fitting.p99ucn", new JSONObject().put("supportBind", true));

        ThingsPolicyBusiness policies = ThingsPolicyBusiness.getInstance();
        // Each model's flags, then its pictures, are stored.
        assertTrue(MissionDriver.idleUntil(() -> policies.getPictures(app, "miwls.fitting.p99cn") != null
                && policies.hasCached(app, "miwls.fitting.p99ucn")));

        assertFalse(policies.getSupportBind(app, "miwls.fitting.p99cn"));
        assertTrue(policies.getSupportIntoDetailPage(app, "miwls.fitting.p99cn"));
        assertFalse(policies.getSupportOtherTip(app, "miwls.fitting.p99cn"));
        assertEquals("https://cdn.example/discover.png", policies.getPictures(app, "miwls.fitting.p99cn").getDiscover());
        assertTrue(policies.getSupportBind(app, "miwls.fitting.p99ucn"));
        assertFalse(policies.getSupportIntoDetailPage(app, "miwls.fitting.p99ucn"));
    }
}
