package com.xiaomi.finddevice.v2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's general key-value store: one SharedPreferences file in device-protected storage, so
 * it can be read before the user first unlocks (like the other v2 stores). The save* methods
 * apply asynchronously; callers that need the write on disk use get(context).edit()...commit().
 */
public class SpStorage {
    private static final String SP_NAME = "com.xiaomi.finddevice.sp_storage";
    /**
     * Separator of the long arrays, which are kept as one string: "1,2,3".
     */
    private static final String ARRAY_SEPARATOR = ",";

    public static SharedPreferences get(Context context) {
        return context.createDeviceProtectedStorageContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key is not set.
     */
    public static String getString(Context context, String key) {
        return get(context).getString(key, null);
    }

    public static void saveString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return get(context).getInt(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return get(context).getLong(key, defValue);
    }

    public static void saveLong(Context context, String key, long value) {
        get(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static void remove(Context context, String key) {
        get(context).edit().remove(key).apply();
    }

    /**
     * Returns null when the key is not set or holds an empty string. A malformed entry throws
     * NumberFormatException.
     */
    public static Long[] getLongArray(Context context, String key) {
        String value = getString(context, key);
        if (value == null || value.isEmpty()) {
            return null;
        }
        String[] parts = value.split(ARRAY_SEPARATOR);
        Long[] result = new Long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Long.parseLong(parts[i].trim());
        }
        return result;
    }

    /**
     * A null array removes the key.
     */
    public static void saveLongArray(Context context, String key, Long[] values) {
        if (values == null) {
            remove(context, key);
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(ARRAY_SEPARATOR);
            }
            sb.append(values[i]);
        }
        saveString(context, key, sb.toString());
    }
}
