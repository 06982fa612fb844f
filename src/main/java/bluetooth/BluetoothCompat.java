package bluetooth;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;

/**
 * Whether this phone can reach AirPods: their ring and state go through the system Bluetooth
 * app's headset service (the one MiuiHeadsetServiceManager binds), so AirPods count as
 * supported only where that service is installed.
 */
public final class BluetoothCompat {
    private static final String PACKAGE = "com.xiaomi.bluetooth";
    private static final String ACTION = "miui.bluetooth.mible.BluetoothHeadsetService";

    private BluetoothCompat() {
    }

    public static boolean isSupported() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return false;
        }
        Intent intent = new Intent(ACTION).setPackage(PACKAGE);
        return app.getPackageManager().resolveService(intent, 0) != null;
    }
}
