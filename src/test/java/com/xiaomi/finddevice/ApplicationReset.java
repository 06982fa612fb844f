package com.xiaomi.finddevice;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import com.xiaomi.finddevice.v2.ui.FindDeviceKeyguardManager;

/**
 * Robolectric creates the manifest's Application anew for every test, in one process, while the
 * app's onCreate and the keyguard manager it starts (like a second start in one process on a
 * phone) refuse to run when their static instance is already set. Before each test's application
 * is created, the previous test's instances, and the account name it cached, are forgotten, and the
 * phone's secure storage service is registered, as a phone's system has it before any app starts.
 * Registered in META-INF/services.
 */
public class ApplicationReset implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Application.instance = null;
        app.device.common.AccountHelper.clearCache();
        HostServices.addSecureStorage();
        try {
            Field keyguard = FindDeviceKeyguardManager.class.getDeclaredField("sInstance");
            keyguard.setAccessible(true);
            keyguard.set(null, null);
            // The find status, credential, fid and account token of the previous test's phone are
            // forgotten too.
            Field status = com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal.class.getDeclaredField("sInstance");
            status.setAccessible(true);
            status.set(null, null);
            Field credentials = com.xiaomi.finddevice.v2.DeviceTypeBasedFactory.class.getDeclaredField("sDeviceCredentialManager");
            credentials.setAccessible(true);
            credentials.set(null, null);
            app.bluetooth.DeviceFidManager.cachedFid = "";
            account.auth.CloudAuthClient.cachedAuthToken = null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
