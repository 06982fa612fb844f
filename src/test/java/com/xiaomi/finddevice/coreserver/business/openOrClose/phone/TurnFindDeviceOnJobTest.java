package com.xiaomi.finddevice.coreserver.business.openOrClose.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.auth.CloudApi;
import account.auth.FindService;
import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.protocol.DeviceListResult;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import findcloud.FindCloudServer;

/**
 * Turning Find Device on with an account signed in: the phone registers its
 * credential with the cloud, binds there and reports itself open; the device list then
 * holds it. The cloud verifies the requests the phone signs and refuses a bad signature.
 */
@RunWith(RobolectricTestRunner.class)
public class TurnFindDeviceOnJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void openRegistersBindsAndListsThisPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        android.accounts.Account account = HostServices.addAccount(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OpenOrCloseOperationHelper helper = new OpenOrCloseOperationHelper(activity,
                new OpenOrCloseOperationHelper.OpenOrCloseOperationHelperListener() {
                });

        helper.openPhoneFind(helper, false);
        FindCloudServer server = cloud.server();
        // The open task ends by sharing this phone's location with the owner (after open returns).
        for (int i = 0; i < 600 && server.requests("/mic/find/v6.0/identified/user/share/setting/update").isEmpty(); i++) {
            idle();
        }

        // Registered under the account's token, bound on the cloud, open on the phone.
        List<FindCloudServer.Device> bound = server.boundDevices(account.name);
        assertEquals(1, bound.size());
        FindCloudServer.Device phone = bound.get(0);
        String token = AccountManager.get(app).peekAuthToken(account, HostServices.FIND_TOKEN_TYPE).split(",")[0];
        assertEquals(token, server.requests("/mic/find/v4/identified/device/register").get(0).serviceToken);
        assertTrue(FindDeviceStatusManagerInternal.get(app).isOpen());
        assertEquals(phone.fid, FindDeviceStatusManagerInternal.get(app).getFindDeviceInfo(app).fid);

        DeviceListResult list = onBackground(() -> CloudApi.create(app,
                DeviceTypeBasedFactory.getDeviceCredentialManager(app)).getDeviceList(null, "home"));
        assertEquals(1, list.getDeviceEntities().size());
        assertEquals(phone.fid, list.getDeviceEntities().get(0).getFid());

        // The cloud verifies each signed request with the credential handed out at registration: the bind and the list
        // were signed and answered; a signature that key does not verify is refused (86006).
        assertNotNull(server.requests("/mic/find/v6.2/identified/device/bind").get(0).param("cloudp_sign"));
        assertNotNull(server.requests("/mic/find/v6.1/identified/family/device/list").get(0).param("cloudp_sign"));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        phone.credentialKey = generator.generateKeyPair().getPublic();
        ExecutionException refused = assertThrows(ExecutionException.class, () -> onBackground(() -> CloudApi.create(app,
                DeviceTypeBasedFactory.getDeviceCredentialManager(app)).getDeviceList(null, "home")));
        assertEquals(86006, ((FindService.ApiException) refused.getCause()).getCode());
    }

    /** Runs the main looper and, as Android does, the app's own services that it asked to start. */
    private static void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        com.xiaomi.finddevice.coreserver.MissionDriver.runStartedServices();
        Thread.sleep(50);
    }

    /** Cloud calls refuse the main thread; the main looper keeps running while one waits. */
    private static <T> T onBackground(Callable<T> call) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<T> future = executor.submit(call);
            for (int i = 0; i < 600 && !future.isDone(); i++) {
                idle();
            }
            return future.get();
        } finally {
            executor.shutdown();
        }
    }
}
