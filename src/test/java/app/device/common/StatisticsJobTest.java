package app.device.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.coreserver.MissionDriver;

/**
 * Statistics: when the cloud asks the owner to verify the password, the phone shows
 * the verify notification and counts the showing with the cloud service's stat receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobTest {
    private static final ComponentName STAT_RECEIVER =
            new ComponentName("com.miui.cloudservice", "com.miui.cloudservice.stat.StatBroadcastReceiver");

    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void verifyNotificationShowIsCounted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        HostServices.addAccount(app);
        cloud.server().requirePasswordVerify(HostServices.ACCOUNT_USER_ID);

        MissionDriver.turnFindDeviceOn(cloud.server());

        assertTrue(MissionDriver.idleUntil(() -> statSent() != null));
        Intent stat = statSent();
        assertEquals("com.xiaomi.action.BRIVATOR_STAT", stat.getAction());
        assertEquals("category_finddevice", stat.getStringExtra("extra_stat_category"));
        assertEquals("key_finddevice_notification_show", stat.getStringExtra("extra_stat_key"));
    }

    private static Intent statSent() {
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (STAT_RECEIVER.equals(sent.getComponent())) {
                return sent;
            }
        }
        return null;
    }
}
