package com.xiaomi.finddevice.coreserver.business.watchseeker.lyra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bluetooth.AppPrefs;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.coreserver.MissionDriver;

/**
 * Watch seeker over Lyra (JOBS.md E.13): the app's start (user unlocked) opens the seeker's
 * continuity service and channel and readies this phone's side of the link. The host's continuity
 * service shows no watch (README), so the link takes its no-peer path: no watch online, no
 * channel, no watch kept.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchSeekerJobTest {
    @Test
    public void startReadiesThisPhoneWithNoWatchToReach() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        WatchSeekerBusiness seeker = WatchSeekerBusiness.getInstance();
        assertTrue(MissionDriver.idleUntil(() -> seeker.hasInit));

        assertEquals(SupportMessageConfig.PHONE_SUPPORT_MESSAGE_CODE, seeker.selfClient.supportMsg);
        assertEquals(Build.MODEL, seeker.selfClient.modeName);
        assertEquals(SupportMessageConfig.VERSION_CODE, seeker.selfClient.version);

        SeekerLyraManager lyra = SeekerLyraManager.getInstance();
        assertNull(lyra.onlineDevice);
        assertNull(lyra.channel);
        assertNull(seeker.bindClient.did);
        assertNull(AppPrefs.getJsonWatch(app));
    }
}
