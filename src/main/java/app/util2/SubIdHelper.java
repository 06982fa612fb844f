/*
 * Reads a SIM slot's stored subscription id as an int, using INVALID_SUB_ID when the stored text
 * is not a number.
 */
package app.util2;

import android.content.Context;

import settings.SettingKey;
import settings.SettingsStore;

public class SubIdHelper {
    public static final int INVALID_SUB_ID = -1;
    public static final String subIdKey = "SubId";

    public static int getSubId(Context context, int sim) {
        String storedValue = SettingsStore.get(context, SettingKey.SUB_ID, String.valueOf(sim));
        int subId;
        try {
            // parseInt also throws NumberFormatException for null, so a missing value gives -1
            // too.
            subId = Integer.parseInt(storedValue);
        } catch (NumberFormatException e) {
            subId = INVALID_SUB_ID;
        }
        return subId;
    }
}
