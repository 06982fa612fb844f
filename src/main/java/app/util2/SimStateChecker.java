/*
 * Treats a SIM slot as inserted only when its ICCID is non-empty and a stored in-service setting
 * parses as true.
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;

import util.common.AppLog;
import settings.SettingKey;
import settings.SettingsStore;
import app.cloud.device.SimManager;

public class SimStateChecker {
    public static boolean isSimInserted(Context context, int sim) {
        if (TextUtils.isEmpty(SimManager.getInstance(context).getSimInfo(sim).iccid)) {
            return false;
        }

        String state = SettingsStore.get(context, SettingKey.SIM_IN_SERVICE, String.valueOf(sim), String.valueOf(3000));
        // A null read is logged as an unknown state and counts as not inserted.
        if (state == null) {
            AppLog.warn("SimState", "unknown state");
            return false;
        }

        // Any text other than "true", ignoring case, also yields false.
        return Boolean.parseBoolean(state);
    }
}
