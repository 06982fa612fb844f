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
            // As in a new process: no status manager, status service binder, device credential
            // manager, cloud-control config or product policy of the previous test's app.
            forget(com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal.class, "sInstance");
            forget(com.xiaomi.finddevice.v2.FindDeviceStatusManagerService.class, "sBinder");
            forget(com.xiaomi.finddevice.v2.DeviceTypeBasedFactory.class, "sDeviceCredentialManager");
            forget(com.xiaomi.finddevice.v2.data.CloudControlConfig.class, "sConfigs");
            forget(app.bluetooth.NativePolicy.class, "instance");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void forget(Class<?> holder, String name) throws ReflectiveOperationException {
        Field field = holder.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
