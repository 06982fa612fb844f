// Stand-in for the host system's Find Device switches (the "Find device" and "lock device" toggles
// the OS settings keep for this app). Opening Find Device turns both on; they are kept in the host's
// Settings.Secure.
package settings;

import android.content.Context;
import android.provider.Settings;

public final class FindSwitches {
    public static final String KEY_FIND_ENABLED = "find_device_enabled";
    public static final String KEY_LOCK_ENABLED = "find_device_lock_enabled";

    private FindSwitches() {
    }

    public static void setFindEnabled(Context context, boolean enabled) {
        Settings.Secure.putInt(context.getContentResolver(), KEY_FIND_ENABLED, enabled ? 1 : 0);
    }

    public static void setLockEnabled(Context context, boolean enabled) {
        Settings.Secure.putInt(context.getContentResolver(), KEY_LOCK_ENABLED, enabled ? 1 : 0);
    }
}
