package com.xiaomi.finddevice.v2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import com.xiaomi.finddevice.HostServices;
import devicecredential2.RemoteExceptionInfo;
import devicecredential2.SecurityDeviceCredentialManager;

/**
 * A system app binds the security device credential service by its action (JOBS.md G.4). On a
 * phone whose key store is not in TrustZone the service says so and refuses each use (-100); on a
 * TrustZone phone it checks the signing request (key type -102, data -103) before signing.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityDeviceCredentialServiceJobTest {
    @Test
    public void refusesWithoutTrustZoneAndChecksSigningRequests() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        Intent intent = new Intent("com.xiaomi.finddevice.action.BIND_SECURITY_DEVICE_CREDENTIAL").setPackage(app.getPackageName());
        SecurityDeviceCredentialManager service = SecurityDeviceCredentialManager.Stub.asInterface(
                Robolectric.buildService(SecurityDeviceCredentialService.class, intent).create().get().onBind(intent));

        assertFalse(service.isSupported());
        assertEquals(-100, errorCode(() -> service.getDeviceId()));
        assertEquals(-100, errorCode(() -> service.reset()));
        assertEquals(-100, errorCode(() -> service.sign(1, new byte[] {1}, false)));

        ShadowSystemProperties.override("ro.boot.hardware.keystore.tz", "true");
        assertTrue(service.isSupported());
        assertEquals(-102, errorCode(() -> service.sign(2, new byte[] {1}, false)));
        assertEquals(-103, errorCode(() -> service.sign(1, new byte[0], false)));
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
