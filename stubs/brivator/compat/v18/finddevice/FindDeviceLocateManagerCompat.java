// Stand-in for the host framework's Find Device locate switches (compat wrapper over the OS's
// FindDeviceLocateManager): whether the phone may locate itself when the power key is pressed or
// the battery runs low. The host keeps them in Settings.Secure; off when never set.
package brivator.compat.v18.finddevice;

import android.content.Context;
import android.provider.Settings;

public final class FindDeviceLocateManagerCompat {
    public static final String KEY_POWER_PRESS_LOCATE = "find_device_power_press_locate_enabled";
    public static final String KEY_LOW_BATTERY_LOCATE = "find_device_low_battery_locate_enabled";

    private FindDeviceLocateManagerCompat() {
    }

    public static boolean isPowerPressLocateEnabled(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), KEY_POWER_PRESS_LOCATE, 0) == 1;
    }

    public static boolean isLowBatteryLocateEnabled(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), KEY_LOW_BATTERY_LOCATE, 0) == 1;
    }
}
