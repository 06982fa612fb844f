/*
 * Holds one SharedPreferences handle for app config, chosen per account: when the account manager
 * reports account scope, the file name is suffixed with the account id, otherwise the shared
 * "SHConfig" file is used. On construction in account scope, the shared file's int, long and
 * string entries are copied into the account file and then the shared file is cleared. Reads
 * return -1 or "" for missing keys, and writes use apply. The handle is fixed at construction and
 * only reloadPrefs switches it.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.thread.BackgroundExecutor;

import login.AccountManager2;

import app.bluetooth.util.AppContext;

import java.util.Map;

public class ConfigStore {
    public Context context = AppContext.getContext();
    public SharedPreferences prefs;
    public static volatile ConfigStore instance;

    public ConfigStore() {
        if (AccountManager2.getInstance().isAccountScoped()) {
            SharedPreferences oldPrefs = context.getSharedPreferences("SHConfig", Context.MODE_PRIVATE);
            // Move the shared config into the preferences of the current account
            prefs = context.getSharedPreferences("SHConfig_" + AccountManager2.getInstance().getAccountId(), Context.MODE_PRIVATE);
            // Only Integer, Long and String values are copied; booleans, floats and string sets
            // are skipped and then lost when the shared file is cleared below.
            Map<String, ?> oldMap = oldPrefs.getAll();

            if (oldMap != null) {
                SharedPreferences.Editor editor = prefs.edit();
                for (Map.Entry<String, ?> entry : oldMap.entrySet()) {
                    Object value = entry.getValue();
                    if (value instanceof Integer) {
                        editor.putInt(entry.getKey(), (Integer) entry.getValue());
                    } else if (value instanceof Long) {
                        editor.putLong(entry.getKey(), (Long) entry.getValue());
                    } else if (value instanceof String) {
                        editor.putString(entry.getKey(), (String) entry.getValue());
                    }
                }

                // commit is synchronous, so the copy is on disk before the shared file is cleared.
                editor.commit();
            }

            // The clear runs even when the map was null, so after one account-scoped construction
            // the shared file is empty and later migrations copy nothing.
            SharedPreferences.Editor editor = oldPrefs.edit();
            editor.clear();
            editor.commit();
        } else
            prefs = context.getSharedPreferences("SHConfig", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static ConfigStore getInstance() {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new ConfigStore();
                }
            }
        }
        return instance;
    }

    /**
     * Re-resolves the file without migrating, so anything written to the shared file since
     * construction stays there.
     */
    public void reloadPrefs() {
        if (AccountManager2.getInstance().isAccountScoped())
            prefs = AppContext.getContext().getSharedPreferences("SHConfig_" + AccountManager2.getInstance().getAccountId(), Context.MODE_PRIVATE);
        else
            prefs = AppContext.getContext().getSharedPreferences("SHConfig", Context.MODE_PRIVATE);
    }

    public int getInt(String key) {
        // A stored -1 reads the same as a missing key.
        return prefs.getInt(key, -1);
    }

    public long getLong(String key) {
        return prefs.getLong(key, -1);
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    /**
     * The argument order is value first, then key, unlike putLong and putString. apply updates
     * memory at once and writes to disk later.
     */
    public void putInt(final int index, final String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.putInt(key, index);
        editor.apply();
    }

    public void putLong(final String key, final long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.putLong(key, value);
        editor.apply();
    }

    public void putString(final String key, final String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Runs putInt on the background executor, so the new value may not be readable yet when this
     * returns.
     */
    public void putIntInBackground(final int value, final String key) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                putInt(value, key);
            }
        });
    }
}
