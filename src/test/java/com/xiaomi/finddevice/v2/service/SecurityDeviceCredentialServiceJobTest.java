package com.xiaomi.finddevice.v2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.RemoteException;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import devicecredential2.CredentialErrors;
import devicecredential2.RemoteExceptionInfo;
import devicecredential2.SecurityDeviceCredentialClient;
import devicecredential2.SecurityDeviceCredentialManager;
import findcloud.FindCloudServer;

/**
 * A system app binds the security device credential service by its action. On a
 * TrustZone phone it answers the TrustZone's device id, signs with the key that provisioning asked
 * of the cloud for that id (the signature verifies with the key's public half) and provisions anew
 * on reset, after checking a signing request (key type -102, data -103); on a phone whose key store
 * is not in TrustZone it says so and refuses each use (-100).
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityDeviceCredentialServiceJobTest {
    private static final String KEY_PATH = "/mic/find/v4/anonymous/device/key";

    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void signsWithTheProvisionedKeyOnATrustZonePhoneOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addAndroidId(app);
        HostServices.addDeviceIdle(app);
        HostServices.addPartnerApp(app, "com.xiaomi.partner", 10123);
        ShadowSystemProperties.override("ro.boot.hardware.keystore.tz", "true");
        Intent intent = new Intent("com.xiaomi.finddevice.action.BIND_SECURITY_DEVICE_CREDENTIAL").setPackage(app.getPackageName());
        SecurityDeviceCredentialManager service = SecurityDeviceCredentialManager.Stub.asInterface(
                Robolectric.buildService(SecurityDeviceCredentialService.class, intent).create().get().onBind(intent));

        assertTrue(service.isSupported());
        String fid = service.getDeviceId();
        byte[] data = "challenge".getBytes(StandardCharsets.UTF_8);
        byte[] signature = JobRun.onBackground(() -> service.sign(1, data, true));
        List<FindCloudServer.Request> keyRequests = cloud.server().requests(KEY_PATH);
        assertEquals(1, keyRequests.size());
        assertEquals(fid, keyRequests.get(0).fid());
        assertTrue(FindCloudServer.verifies(cloud.server().device(fid).credentialKey, data, HexFormat.of().formatHex(signature)));
        JobRun.onBackground(() -> {
            service.reset();
            return null;
        });
        assertEquals(2, cloud.server().requests(KEY_PATH).size());
        assertEquals(-102, errorCode(() -> service.sign(2, data, false)));
        assertEquals(-103, errorCode(() -> service.sign(1, new byte[0], false)));

        ShadowSystemProperties.override("ro.boot.hardware.keystore.tz", "false");
        assertFalse(service.isSupported());
        assertEquals(-100, errorCode(() -> service.getDeviceId()));
        assertEquals(-100, errorCode(() -> service.reset()));
        assertEquals(-100, errorCode(() -> service.sign(1, data, false)));
    }

    @Test
    public void clientPassesOnACallThatFailedWithoutAnErrorCode() throws Exception {
        // A dead service fails the call with no message; the client rethrows that failure as is.
        DeadObjectException dead = new DeadObjectException();
        try {
            new SecurityDeviceCredentialClient(RuntimeEnvironment.getApplication()).rethrow(dead);
            fail("no error");
        } catch (CredentialErrors.CodedCredentialException e) {
            fail("coded error " + e);
        } catch (RemoteException e) {
            assertSame(dead, e);
        }
    }

    private interface BinderCall {
        void run() throws RemoteException;
    }

    private static int errorCode(BinderCall call) {
        try {
            call.run();
        } catch (RemoteException e) {
            return RemoteExceptionInfo.fromRemoteException(e).errorCode;
        }
        fail("no error");
        return 0;
    }
}
