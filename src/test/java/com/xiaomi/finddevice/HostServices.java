package com.xiaomi.finddevice;

import android.content.Context;
import android.os.DeviceIdleManager;
import android.os.IDeviceIdleController;

import java.lang.reflect.Proxy;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Services a phone has and the Robolectric host lacks. The app's start asks the device-idle
 * service (from a main-thread idle handler) to keep it allowed in doze; here that service answers
 * as a phone's would, with no objection.
 */
public final class HostServices {
    private HostServices() {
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
