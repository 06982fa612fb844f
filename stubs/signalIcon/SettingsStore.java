// Stand-in for signalIcon.SettingsStore of the OS vendor framework (outside code): reads a system
// setting by its SettingKey name from Settings.Secure; null where the host has no such setting.
package signalIcon;

import android.content.Context;
import android.provider.Settings;

public final class SettingsStore {
    private SettingsStore() {
    }

    public static String getValue(Context context, String key) {
        return Settings.Secure.getString(context.getContentResolver(), key);
    }

    public static String loadValue(Context context, String key) {
        return getValue(context, key);
    }
}
