package app.cloud.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small string settings of the cloud features (for example the PDC host), kept in the app's
 * private preferences file "cloud_settings". A missing key reads as null.
 */
public final class CloudSettings {
    public static final String PREFS_NAME = "cloud_settings";

    private CloudSettings() {
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
