package com.xiaomi.finddevice.v2.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.xiaomi.finddevice.AppDriver;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.CloudRule;

/**
 * Turning Find Device on changes the last status: the app broadcasts LAST_STATUS_CHANGED to holders
 * of the access permission, and its manifest receiver relays it to each profile of
 * the user as miui.com.xiaomi.finddevice.action.LAST_STATUS_CHANGED, for holders of the relay
 * permission.
 */
@RunWith(RobolectricTestRunner.class)
public class LastStatusChangedRelayJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void statusChangeIsBroadcastAndRelayedPerProfile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app holds the permission it declares for the broadcast's receivers.
        shadowOf(app).grantPermissions("miui.cloud.finddevice.AccessFindDevice");
        AppDriver.turnFindDeviceOn(cloud.server());

        UserHandle profile = Process.myUserHandle();
        JobRun.until("relayed", () -> !sent(shadowOf(app).getBroadcastIntentsForUser(profile), RELAYED).isEmpty());
        assertEquals(1, sent(shadowOf(app).getBroadcastIntentsForUser(profile), RELAYED).size());
    }

    private static final String RELAYED = "miui.com.xiaomi.finddevice.action.LAST_STATUS_CHANGED";

    private static List<Intent> sent(List<Intent> broadcasts, String action) {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent : broadcasts) {
            if (action.equals(intent.getAction())) {
                intents.add(intent);
            }
        }
        return intents;
    }
}
