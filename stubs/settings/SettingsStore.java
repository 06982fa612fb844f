// Stand-in for settings.SettingsStore of the OS vendor framework (outside code): the host keeps
// per-SIM values by key and SIM index. Here they are read from Settings.Global under
// "<key>_<index>"; null where the host has no such value (callers treat that as unknown).
package settings;

import android.content.Context;
import android.provider.Settings;

public final class SettingsStore {
    private SettingsStore() {
    }

    public static String get(Context context, String key, String index) {
        return Settings.Global.getString(context.getContentResolver(), key + "_" + index);
    }

    // The last argument is the host's wait for a value that is not known yet; the stand-in answers
    // at once.
    public static String get(Context context, String key, String index, String waitMillis) {
        return get(context, key, index);
    }
}
