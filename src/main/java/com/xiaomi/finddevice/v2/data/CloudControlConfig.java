/*
 * Keeps string key-value settings in device-protected SharedPreferences, with an in-memory copy
 * loaded on first use. Every public method is static synchronized, so all of them share one lock
 * on the class and the cache and the file change together. Writing a changed value can fire a
 * per-key callback. The only one registered resyncs offline-find broadcast settings when
 * fcsnAssistEnable changes.
 */
package com.xiaomi.finddevice.v2.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.bluetooth.OfflineFindSettings;

import app.proxy.Logger;

public class CloudControlConfig {
    private static final String SP_NAME = "cloud_control_config";
    /**
     * Null until ensureInited runs; after that it mirrors the String entries of the preferences
     * file.
     */
    private static Map<String, String> sConfigs;
    private static Map<String, ConfigChangedTrigger> sConfigChangedTriggers = new HashMap<>();
    static {
        sConfigChangedTriggers.put("fcsnAssistEnable",
                new ConfigChangedTrigger() {
                    @Override
                    public void onTrigger(Context context,
                                          String configKey,
                                          String configValue) {
                        OfflineFindSettings.syncBroadcastSettings(context);
                    }
                });
    }

    /**
     * Loads the cache only once. Entries of other types in the file are skipped, so get cannot see
     * a non-String value.
     */
    private static synchronized void ensureInited(Context context) {
        if (sConfigs != null) {
            return;
        }
        sConfigs = new HashMap<>();
        for (Map.Entry<String, ?> entry : getSharedPrefs(context).getAll().entrySet()) {
            String k = entry.getKey();
            Object v = entry.getValue();
            if (v instanceof String) {
                sConfigs.put(k, (String) v);
            }
        }
    }

    public static synchronized void set(Context context, JSONObject json) {
        Logger.d("set->", json);
        if (json == null) {
            return;
        }
        // Each key is handled on its own. A non-String value such as a number or boolean is logged
        // and dropped, and a failure on one key does not stop the rest.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            try {
                Object v = json.get(k);
                if (v instanceof String) {
                    set(context, k, (String) v);
                } else {
                    Logger.d("config value not string, key=" + k + ", value=", v);
                }
            } catch (JSONException e) {
                Logger.e("set value failed, ignore", e);
            }
        }
    }

    public static synchronized void set(Context context, String key, String value) {
        ensureInited(context);
        //if already set and equals, ignore
        if (sConfigs.containsKey(key) && TextUtils.equals(value, get(context, key))) {
            Logger.d("equals, ignore set, k=" + key + ", v=" + value);
            return;
        }
        // apply writes the file asynchronously, while the cache is updated at once. Later reads in
        // this process therefore see the new value immediately.
        getSharedPrefs(context).edit().putString(key, value).apply();
        sConfigs.put(key, value);
        // notify the trigger registered for this key
        ConfigChangedTrigger trigger = sConfigChangedTriggers.get(key);
        if (trigger != null) {
            try {
                // Runs while holding the class lock. An exception is logged and swallowed, so a
                // failing callback never undoes the value already stored.
                trigger.onTrigger(context, key, value);
            } catch (Exception e) {
                Logger.e("set cloud control config failed",
                        Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Neither clear nor remove fires any trigger, even for fcsnAssistEnable.
     */
    public static synchronized void clear(Context context) {
        ensureInited(context);
        getSharedPrefs(context).edit().clear().apply();
        sConfigs.clear();
    }

    public static synchronized String get(Context context, String key) {
        ensureInited(context);
        return sConfigs.get(key);
    }

    private static SharedPreferences getSharedPrefs(Context context) {
        // Device-protected storage can be read before the user first unlocks the device.
        return context.createDeviceProtectedStorageContext()
                .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void remove(Context context, String key) {
        ensureInited(context);
        getSharedPrefs(context).edit().remove(key).apply();
        sConfigs.remove(key);
    }

    public interface ConfigChangedTrigger {
        void onTrigger(Context context, String key, String value);
    }
}
