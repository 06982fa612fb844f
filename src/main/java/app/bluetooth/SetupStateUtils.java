package app.bluetooth;

import android.content.Context;
import android.provider.Settings;

/**
 * Whether the device has finished its first setup (the system's "device provisioned" flag).
 */
public class SetupStateUtils {

    public static boolean isDeviceProvisioned(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) != 0;
    }
}
