/*
 * Thin null-tolerant wrappers over Android SharedPreferences for reading, writing and removing
 * typed values. Most operations come in two forms: one takes a Context and a preferences file name
 * and resolves the file through getSharedPrefs, which keeps one instance per name in the static
 * prefsCache, and the other takes the SharedPreferences instance directly. A null instance, or an
 * empty file name for which getSharedPrefs returns null, makes reads return the default and writes
 * do nothing. The Commit puts, removeKey and clearAll write synchronously through commit(), the
 * Async puts use apply(), and none of them reports whether the write succeeded.
 */
package app.util5;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;

public class PrefsHelper {


    /**
     * Key names for callers; no method in this class refers to these constants.
     */
    public static final String AB_CONFIG_KEY = "SP_THREADPOOL_AB_CONFIG";
    public static final String COREPOOLSIZE_KEY = "SP_THREADPOOL_COREPOOLSIZE";
    public static final String MAX_REQUESTS_KEY = "SP_THREADPOOL_MAX_REQUESTS_PER_HOST";

    public static final String MIUI_MEMORY_OPT_KEY = "SP_KEY_USE_MIUI_MEMORY_OPT";
    public static final String FACE_SERVICE_SHOWED_KEY = "SP_KEY_FACE_SERVICE_SHOWED";
    public static final String KOREA_FORCE_PIN_KEY = "SP_KEY_KOREA_FORCE_PIN_CODE";
    public static final String MEDIA_STORE_INIT_KEY = "SP_KEY_MEDIA_STORE_INIT_TIME";
    public static final String UNSET_ROOM_IGNORE_KEY = "SP_KEY_UNSET_ROOM_IGNORE";


    /**
     * One instance per file name, filled lazily by getSharedPrefs, which holds the class lock
     * while it reads and writes the map.
     */
    public static HashMap<String, SharedPreferences> prefsCache;

    /**
     * Unlike the instance form, a null value is passed straight to putString, which Android treats
     * as removing the key.
     */
    public static void putStringAsync(Context context, String prefsKey, String key, String value) {
        SharedPreferences sharedPreferences = getSharedPrefs(context, prefsKey);
        if (sharedPreferences != null) {
            sharedPreferences.edit().putString(key, value).apply();
        }
    }

    /**
     * Null is stored as "", so a later getStringPref returns an empty string instead of its
     * default.
     */
    public static void putStringAsync(SharedPreferences sharedPreferences, String key, String value) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().putString(key, nullToEmpty(value)).apply();
        }
    }

    /**
     * Removes every key in this file and writes to disk before returning.
     */
    public static void clearAll(SharedPreferences sharedPreferences) {
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.clear();
            edit.commit();
        }
    }

    /**
     * Used by the instance-form string writers to store "" in place of null.
     */
    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * Returns defValue when no file could be resolved; a stored value of another type makes
     * getBoolean throw ClassCastException.
     */
    public static boolean getBooleanPref(Context context, String prefsKey, String key, boolean defValue) {
        SharedPreferences sharedPreferences = getSharedPrefs(context, prefsKey);
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(key, defValue);
        }
        return defValue;
    }

    public static boolean getBooleanPref(SharedPreferences sharedPreferences, String key, boolean defValue) {
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(key, defValue);
        }
        return defValue;
    }

    public static float getFloatPref(Context context, String prefsKey, String key, float defValue) {
        SharedPreferences sharedPreferences = getSharedPrefs(context, prefsKey);
        if (sharedPreferences != null) {
            return sharedPreferences.getFloat(key, defValue);
        }
        return defValue;
    }

    public static float getFloatPref(SharedPreferences sharedPreferences, String key, float defValue) {
        if (sharedPreferences != null) {
            return sharedPreferences.getFloat(key, defValue);
        }
        return defValue;
    }

    /**
     * As with every getter here, defValue comes back both when the key is absent and when no file
     * was resolved, so callers see the two cases alike.
     */
    public static int getIntPref(Context context, String prefsKey, String key, int defValue) {
        SharedPreferences sharedPreferences = getSharedPrefs(context, prefsKey);
        if (sharedPreferences != null) {
            return sharedPreferences.getInt(key, defValue);
        }
        return defValue;
    }

    public static int getIntPref(SharedPreferences sharedPreferences, String key, int defValue) {
        if (sharedPreferences != null) {
            return sharedPreferences.getInt(key, defValue);
        }
        return defValue;
    }

    public static long getLongPref(Context context, String prefsKey, String key, long defValue) {
        SharedPreferences sharedPreferences = getSharedPrefs(context, prefsKey);
        if (sharedPreferences != null) {
            return sharedPreferences.getLong(key, defValue);
        }
        return defValue;
    }

    public static long getLongPref(SharedPreferences sharedPreferences, String key, long defValue) {
        if (sharedPreferences != null) {
            return sharedPreferences.getLong(key, defValue);
        }
        return defValue;
    }

    /**
     * Only this getter also returns defValue for a null or empty key without reading the file; the
     * instance form passes any key through.
     */
    public static String getStringPref(Context context, String prefsKey, String key, String defValue) {
        SharedPreferences sharedPreferences = getSharedPrefs(context, prefsKey);
        if (sharedPreferences != null && !TextUtils.isEmpty(key)) {
            return sharedPreferences.getString(key, defValue);
        }
        return defValue;
    }

    public static String getStringPref(SharedPreferences sharedPreferences, String key, String defValue) {
        if (sharedPreferences != null) {
            return sharedPreferences.getString(key, defValue);
        }
        return defValue;
    }

    /**
     * Synchronized on the class so concurrent first calls for one name share a single cached
     * instance. The context is used only on a cache miss; later calls for that name return the
     * cached object whatever context they pass. A null or empty prefsKey returns null and caches
     * nothing, and files open in MODE_PRIVATE.
     */
    public static synchronized SharedPreferences getSharedPrefs(Context context, String prefsKey) {
        SharedPreferences prefs = null;

        if (!TextUtils.isEmpty(prefsKey)) {
            // The map is created on first use, inside the lock.
            if (prefsCache == null)
                prefsCache = new HashMap<>();
            if (!prefsCache.containsKey(prefsKey)) {
                prefs = context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
                prefsCache.put(prefsKey, prefs);
            } else {
                prefs = prefsCache.get(prefsKey);
            }
        }

        return prefs;
    }

    /**
     * Removal commits synchronously, so the key is gone from disk when this returns.
     */
    public static void removeKey(Context context, String prefsKey, String key) {
        SharedPreferences sharedPreferences = getSharedPrefs(context, prefsKey);
        if (sharedPreferences != null) {
            sharedPreferences.edit().remove(key).commit();
        }
    }

    public static void removeKey(SharedPreferences sharedPreferences, String key) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().remove(key).commit();
        }
    }

    /**
     * Blocks the calling thread until the write reaches disk; putBooleanAsync is the apply()
     * counterpart.
     */
    public static void putBooleanCommit(Context context, String prefsKey, String key, boolean value) {
        SharedPreferences sharedPreferences = getSharedPrefs(context, prefsKey);
        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean(key, value).commit();
        }
    }

    public static void putBooleanCommit(SharedPreferences sharedPreferences, String key, boolean value) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean(key, value).commit();
        }
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background; this one
     * has no instance-form overload.
     */
    public static void putBooleanAsync(Context context, String prefsKey, String key, boolean value) {
        SharedPreferences sharedPreferences = getSharedPrefs(context, prefsKey);
        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * The float, int and long committers follow putBooleanCommit: resolve the file, put one value,
     * commit.
     */
    public static void putFloatCommit(Context context, String prefsKey, String key, float value) {
        SharedPreferences sharedPreferences = getSharedPrefs(context, prefsKey);
        if (sharedPreferences != null) {
            sharedPreferences.edit().putFloat(key, value).commit();
        }
    }

    public static void putFloatCommit(SharedPreferences sharedPreferences, String key, float value) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().putFloat(key, value).commit();
        }
    }

    public static void putIntCommit(Context context, String prefsKey, String key, int value) {
        SharedPreferences sharedPreferences = getSharedPrefs(context, prefsKey);
        if (sharedPreferences != null) {
            sharedPreferences.edit().putInt(key, value).commit();
        }
    }

    public static void putIntCommit(SharedPreferences sharedPreferences, String key, int value) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().putInt(key, value).commit();
        }
    }

    public static void putLongCommit(Context context, String prefsKey, String key, long value) {
        SharedPreferences sharedPreferences = getSharedPrefs(context, prefsKey);
        if (sharedPreferences != null) {
            sharedPreferences.edit().putLong(key, value).commit();
        }
    }

    public static void putLongCommit(SharedPreferences sharedPreferences, String key, long value) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().putLong(key, value).commit();
        }
    }

    /**
     * A null value goes to putString as is and removes the key, while the instance form below
     * stores "" instead.
     */
    public static void putStringCommit(Context context, String prefsKey, String key, String value) {
        SharedPreferences sharedPreferences = getSharedPrefs(context, prefsKey);
        if (sharedPreferences != null) {
            sharedPreferences.edit().putString(key, value).commit();
        }
    }

    /**
     * Null becomes "" through nullToEmpty before the synchronous write.
     */
    public static void putStringCommit(SharedPreferences sharedPreferences, String key, String value) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().putString(key, nullToEmpty(value)).commit();
        }
    }


}
