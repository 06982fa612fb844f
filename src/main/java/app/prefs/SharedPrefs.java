/*
 * Thin static helpers over the context's default shared preferences. Writes use apply, so they
 * reach memory at once, go to disk asynchronously and report no result.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Single values kept in the app's default shared preferences (PassportAdPrefs, UploadLogPrefs).
 */
public final class SharedPrefs {
    private SharedPrefs() {
    }

    public static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    /**
     * defValue is returned for a missing key; a key stored with another type makes getInt throw
     * ClassCastException.
     */
    public static int getInt(Context context, String key, int defValue) {
        return get(context).getInt(key, defValue);
    }
}
