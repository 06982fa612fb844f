/*
 * Stores boolean flags in one private SharedPreferences file. Every accessor gets the preferences
 * through getPrefs with the context from AppContext, and logs the key and value on each read and
 * write.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;

import app.bluetooth.util.AppContext;

import app.proxy.Logger;

public class StoreUtil {

    public static final String NEED_FORCE_UPDATE_KEY = "KEY_NEED_FORCE_UPDATE_CONFIG";

    public static final String PREFS_NAME = "find_device_pipe_layer";
    public static final String LOG_TAG = "StoreUtil";
    public static volatile SharedPreferences prefs;


    /**
     * Double-checked lazy initialisation on the volatile field: the first caller's context creates
     * the instance, and contexts passed later are ignored.
     */
    public static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            synchronized (StoreUtil.class) {
                if (prefs == null) {
                    prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    public static void putBoolean(String key, boolean value) {
        Logger.info(LOG_TAG, "putBoolean " + key + " value=" + value);
        SharedPreferences prefs = getPrefs(AppContext.get());
        // apply updates the in-memory copy at once and writes to disk asynchronously, so a
        // following getBoolean already sees the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        // Missing keys read as false.
        return getBooleanOrDefault(key, false);
    }

    public static boolean getBooleanOrDefault(String key, boolean defValue) {
        Logger.info(LOG_TAG, "getBoolean " + key + " defaultValue=" + defValue);
        SharedPreferences prefs = getPrefs(AppContext.get());
        boolean value = prefs.getBoolean(key, defValue);
        Logger.info(LOG_TAG, "getBoolean " + key + " value=" + value);
        return value;
    }

    public static void removeKey(String key) {
        Logger.info(LOG_TAG, "remove " + key);
        SharedPreferences prefs = getPrefs(AppContext.get());
        prefs.edit().remove(key).apply();
    }
}
