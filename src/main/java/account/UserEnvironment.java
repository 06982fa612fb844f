/*
 * Reads the Bluetooth address stored in the settings store and returns it as the device's MAC
 * address.
 */
package account;

import android.content.Context;
import android.text.TextUtils;

import signalIcon.SettingKey;
import signalIcon.SettingsStore;

public class UserEnvironment {

    public static final String TAG = "UserEnvironment";
    public static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";
    public static final String UNKNOWN_DEVICE_ID = "0";

    public static String getMacAddress(Context context) {
        String btMacAddress = SettingsStore.getValue(context, SettingKey.BLUETOOTH_ADDRESS);
        // A null or empty stored value falls back to UNKNOWN_DEVICE_ID, "0".
        if (!TextUtils.isEmpty(btMacAddress)) {
            return btMacAddress;
        }

        return UNKNOWN_DEVICE_ID;
    }
}
