/*
 * Wraps one private SharedPreferences file named at construction. Reads fall back to the given
 * default, and writes use apply, which takes effect in memory at once and saves to disk in the
 * background.
 */
package util.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file; writes are applied at once.
 */
public class PreferenceStore {

    private final SharedPreferences prefs;

    public PreferenceStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
