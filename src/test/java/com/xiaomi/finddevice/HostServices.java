package com.xiaomi.finddevice;

import android.content.Context;
import android.os.DeviceIdleManager;
import android.os.IDeviceIdleController;

import java.io.File;
import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowServiceManager;

import vendor.xiaomi.hardware.aidl.mtdservice.FileMTService;
import vendor.xiaomi.hardware.aidl.mtdservice.IMTService;

/**
 * Services a phone has and the Robolectric host lacks. The app's start asks the device-idle
 * service (from a main-thread idle handler) to keep it allowed in doze; here that service answers
 * as a phone's would, with no objection.
 */
public final class HostServices {
    private HostServices() {
    }

    /**
     * The phone's secure storage service, registered as its system registers it. Its blobs live in
     * the app's data folder, which exists only once the Application is made, so it is asked late.
     */
    public static void addSecureStorage() {
        ShadowServiceManager.addBinderService(FileMTService.NAME, IMTService.class, new FileMTService(
                () -> new File(RuntimeEnvironment.getApplication().getDataDir(), "mtdservice")));
    }

    public static void addDeviceIdle(android.app.Application app) {
        IDeviceIdleController deviceIdle = (IDeviceIdleController) Proxy.newProxyInstance(
                IDeviceIdleController.class.getClassLoader(), new Class<?>[] {IDeviceIdleController.class},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) {
                        return Boolean.FALSE;
                    } else if (type == long.class) {
                        return 0L;
                    } else if (type == int.class) {
                        return 0;
                    }
                    return null;
                });
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext()))
                .setSystemService(Context.DEVICE_IDLE_CONTROLLER, new DeviceIdleManager(app, deviceIdle));
    }
}
