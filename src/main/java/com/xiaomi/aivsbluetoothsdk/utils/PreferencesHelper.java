/*
 * Wraps one private SharedPreferences file in static helpers. getSharedPreferences opens the file,
 * and each write helper commits a single edit through apply. The change is visible in memory at
 * once, while the disk write finishes in the background.
 */
package com.xiaomi.aivsbluetoothsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own shared preferences file, e.g. the devices' virtual addresses by device address.
 */
public class PreferencesHelper {

    private static final String PREFERENCES_NAME = "aivs_bluetooth_sdk";

    private PreferencesHelper() {
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void putStringValue(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        getSharedPreferences(context).edit().remove(key).apply();
    }
}
