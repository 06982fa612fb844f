package com.xiaomi.finddevice.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.google.firebase.messaging.RemoteMessage;
import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.ui.MainPage;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerService;
import com.xiaomi.finddevice.v2.command.LostPhone;
import com.xiaomi.finddevice.v2.push.FcmMessageReceiver;
import findcloud.FindCloudServer;

/**
 * The lost-mode lock screen: the owner's lock command locks this phone, switches mobile data on and shows the
 * keyguard window with the owner's message and the device's id; the unlock command, or the owner's
 * account password typed on the keyguard, removes it; a device-list load leaves it locked.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void lockShowsTheOwnersMessageAndUnlockRemovesIt() throws Exception {
        FindCloudServer server = cloud.server();
        String fid = LostPhone.open(server);
        LostPhone.settle(server);
        Application app = RuntimeEnvironment.getApplication();
        server.device(fid).lockMessage = "Please call me, this phone is lost";
        server.device(fid).lockPhone = "+8613800000001";
        FcmMessageReceiver fcm = Robolectric.buildService(FcmMessageReceiver.class).create().get();

        fcm.onMessageReceived(new RemoteMessage("1", Map.of("payload", server.signedCommand(fid, "lock").toString()), null));
        LostPhone.waitFor(() -> LostPhone.keyguardText() != null && LostPhone.keyguardText().contains("Please call me"));

        assertTrue(FindDeviceStatusManagerInternal.get(app).isLocked(app));
        assertTrue(LostPhone.keyguardText().contains("+8613800000001"));
        assertTrue(app.getSystemService(TelephonyManager.class).isDataEnabled());
        TextView displayId = keyguardView(R.id.display_id);
        assertEquals(app.getString(R.string.unlock_number, server.device(fid).displayId), displayId.getText().toString());

        fcm.onMessageReceived(new RemoteMessage("2", Map.of("payload", server.signedCommand(fid, "unlock").toString()), null));
        LostPhone.waitFor(() -> LostPhone.keyguardText() == null);

        assertFalse(FindDeviceStatusManagerInternal.get(app).isLocked(app));
        assertEquals(null, LostPhone.keyguardText());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ownersPasswordOnTheKeyguardUnlocksAndAWrongOneIsRefused() throws Exception {
        FindCloudServer server = cloud.server();
        String fid = LostPhone.open(server);
        LostPhone.settle(server);
        Application app = RuntimeEnvironment.getApplication();
        // The app's own status service, bound with the manage permission that the phone's find-device app holds.
        shadowOf(app).grantPermissions("miui.cloud.finddevice.ManageFindDevice");
        Intent bind = new Intent().setClassName(app, FindDeviceStatusManagerService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(FindDeviceStatusManagerService.class, bind).create().get().onBind(bind));
        FcmMessageReceiver fcm = Robolectric.buildService(FcmMessageReceiver.class).create().get();
        fcm.onMessageReceived(new RemoteMessage("1", Map.of("payload", server.signedCommand(fid, "lock").toString()), null));
        LostPhone.waitFor(() -> keyguardView(R.id.activate_button) != null);

        keyguardView(R.id.activate_button).performClick();
        LostPhone.waitFor(() -> shown(R.id.password_input));
        TextView password = keyguardView(R.id.password_input);
        TextView status = keyguardView(R.id.status_view);
        password.setText("not-the-password");
        keyguardView(R.id.login_button).performClick();
        String refused = app.getString(R.string.verify_password_failed, app.getString(R.string.unlock_bad_authentication));
        LostPhone.waitFor(() -> refused.contentEquals(status.getText()));
        JobRun.draw(password.getRootView(), "keyguard-unlock-refused");

        assertEquals(refused, status.getText().toString());
        assertEquals(app.getString(R.string.unlock_help), ((TextView) keyguardView(R.id.unlock_help)).getText().toString());
        assertTrue(FindDeviceStatusManagerInternal.get(app).isLocked(app));

        password.setText(HostServices.ACCOUNT_PASSWORD);
        keyguardView(R.id.login_button).performClick();
        LostPhone.waitFor(() -> keyguardView(R.id.password_input) == null && LostPhone.keyguardText() == null);

        assertEquals(1, server.requests("/mic/find/v4/identified/device/unlock").size());
        assertEquals("on", server.device(fid).sessionStatus);
        assertFalse(FindDeviceStatusManagerInternal.get(app).isLocked(app));
        assertEquals(null, keyguardView(R.id.status_view));
        assertEquals(null, LostPhone.keyguardText());
    }

    @Test
    public void aLockedPhoneStaysLockedWhenTheMainPageLoadsTheDeviceList() throws Exception {
        FindCloudServer server = cloud.server();
        String fid = LostPhone.open(server);
        LostPhone.settle(server);
        Application app = RuntimeEnvironment.getApplication();
        FcmMessageReceiver fcm = Robolectric.buildService(FcmMessageReceiver.class).create().get();
        fcm.onMessageReceived(new RemoteMessage("1", Map.of("payload", server.signedCommand(fid, "lock").toString()), null));
        LostPhone.waitFor(() -> LostPhone.keyguardText() != null);
        int lists = server.requests("/mic/find/v6.1/identified/family/device/list").size();

        // The app opened from the launcher minutes later (the list that turning on loaded is no longer
        // fresh: its two-minute throttle): its main page loads the device list from the cloud.
        MainPage.reopen();
        LostPhone.waitFor(() -> server.requests("/mic/find/v6.1/identified/family/device/list").size() > lists);
        LostPhone.settle(server);

        assertTrue(server.requests("/mic/find/v6.1/identified/family/device/list").size() > lists);
        assertTrue(FindDeviceStatusManagerInternal.get(app).isLocked(app));
        assertEquals(0, server.requests("/mic/find/v4/identified/device/unlock").size());
    }

    /** The view with this id on the keyguard window shown, or null. */
    private static <T extends View> T keyguardView(int id) {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(android.view.WindowManager.class));
        for (View window : windows.getViews()) {
            T view = window.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static boolean shown(int id) {
        View view = keyguardView(id);
        return view != null && view.isShown();
    }
}
