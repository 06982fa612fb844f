package com.xiaomi.finddevice.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.v2.command.LostPhone;
import com.xiaomi.finddevice.v2.utils.FindDeviceKeyguardController;

/**
 * Keeping the system reachable: while this phone is locked in lost mode,
 * SystemControlService brings the owner back to the foreground from another user, again every
 * 15 s; once unlocked it stops doing so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemControlJobTest.ForegroundUser.class)
public class SystemControlJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    /** The phone's user switcher: another user (10) is in the foreground while the app runs as the owner. */
    @Implements(ActivityManager.class)
    public static class ForegroundUser extends ShadowActivityManager {
        static int current = 10;
        static final List<Integer> switches = new ArrayList<>();

        @Implementation
        protected static int getCurrentUser() {
            return current;
        }

        @Implementation
        @Override
        protected boolean switchUser(int userId) {
            switches.add(userId);
            current = userId;
            return true;
        }
    }

    @Test
    public void lockedPhoneSwitchesToTheOwnerEvery15sUntilUnlocked() throws Exception {
        ForegroundUser.current = 10;
        ForegroundUser.switches.clear();
        String fid = LostPhone.open(cloud.server());
        LostPhone.settle(cloud.server());
        Application app = RuntimeEnvironment.getApplication();
        cloud.server().device(fid).sessionStatus = "locked";

        FindDeviceKeyguardController.lock(app, HostServices.ACCOUNT_USER_ID, null, null, null);
        LostPhone.waitFor(() -> !ForegroundUser.switches.isEmpty());
        assertEquals(List.of(0), ForegroundUser.switches);

        // The guest user comes back; within 15 s the service switches to the owner again.
        ForegroundUser.current = 10;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(List.of(0, 0), ForegroundUser.switches);

        cloud.server().device(fid).sessionStatus = "on";
        FindDeviceKeyguardController.unlock(app);
        for (int i = 0; i < 20; i++) {
            LostPhone.idle();
        }
        ForegroundUser.current = 10;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(List.of(0, 0), ForegroundUser.switches);
    }
}
