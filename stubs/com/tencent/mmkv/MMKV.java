// Small replacement for com.tencent.mmkv.MMKV, the key-value store (served on Maven Central as an .aar,
// but its work is done by a native library that can't load on the JVM). Each MMKV id is stored in a
// SharedPreferences file "mmkv_<id>" of the application, so values really persist.
package com.tencent.mmkv;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MMKV {
    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;

    private static final String DEFAULT_ID = "mmkv.default";
    private static final Map<String, MMKV> INSTANCES = new ConcurrentHashMap<>();
    private static volatile Context sContext;
    private static volatile String sRootDir;

    public interface LibLoader {
        void loadLibrary(String libName);
    }

    private final String mId;
    private final SharedPreferences mPrefs;

    private MMKV(String id, SharedPreferences prefs) {
        mId = id;
        mPrefs = prefs;
    }

    // --- set-up ---

    public static String initialize(Context context) {
        return initialize(context, (LibLoader) null, MMKVLogLevel.LevelInfo);
    }

    public static String initialize(Context context, MMKVLogLevel logLevel) {
        return initialize(context, (LibLoader) null, logLevel);
    }

    public static String initialize(Context context, LibLoader loader) {
        return initialize(context, loader, MMKVLogLevel.LevelInfo);
    }

    /** No native library is needed, so the loader is not called. */
    public static String initialize(Context context, LibLoader loader, MMKVLogLevel logLevel) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sContext = app;
        sRootDir = app.getFilesDir().getAbsolutePath() + "/mmkv";
        return sRootDir;
    }

    public static String getRootDir() {
        return sRootDir;
    }

    private static Context context() {
        Context c = sContext;
        if (c == null) {
            c = ActivityThread.currentApplication();
        }
        if (c == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return c;
    }

    // --- instances ---

    public static MMKV mmkvWithID(String id) {
        return mmkvWithID(id, SINGLE_PROCESS_MODE);
    }

    public static MMKV mmkvWithID(String id, int mode) {
        return INSTANCES.computeIfAbsent(id, k -> new MMKV(k,
                context().getSharedPreferences("mmkv_" + k, Context.MODE_PRIVATE)));
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID(DEFAULT_ID, SINGLE_PROCESS_MODE);
    }

    public String mmapID() {
        return mId;
    }

    // --- writing ---

    public boolean encode(String key, boolean value) {
        return mPrefs.edit().putBoolean(key, value).commit();
    }

    public boolean encode(String key, int value) {
        return mPrefs.edit().putInt(key, value).commit();
    }

    public boolean encode(String key, long value) {
        return mPrefs.edit().putLong(key, value).commit();
    }

    public boolean encode(String key, float value) {
        return mPrefs.edit().putFloat(key, value).commit();
    }

    public boolean encode(String key, String value) {
        return mPrefs.edit().putString(key, value).commit();
    }

    public boolean encode(String key, Set<String> value) {
        return mPrefs.edit().putStringSet(key, value).commit();
    }

    // --- reading (a value stored with another type reads as the default) ---

    public boolean decodeBool(String key, boolean defaultValue) {
        try {
            return mPrefs.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public boolean decodeBool(String key) {
        return decodeBool(key, false);
    }

    public int decodeInt(String key, int defaultValue) {
        try {
            return mPrefs.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public int decodeInt(String key) {
        return decodeInt(key, 0);
    }

    public long decodeLong(String key, long defaultValue) {
        try {
            return mPrefs.getLong(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public long decodeLong(String key) {
        return decodeLong(key, 0L);
    }

    public float decodeFloat(String key, float defaultValue) {
        try {
            return mPrefs.getFloat(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public float decodeFloat(String key) {
        return decodeFloat(key, 0f);
    }

    public String decodeString(String key, String defaultValue) {
        try {
            return mPrefs.getString(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public Set<String> decodeStringSet(String key, Set<String> defaultValue) {
        try {
            return mPrefs.getStringSet(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    // --- other ---

    public boolean containsKey(String key) {
        return mPrefs.contains(key);
    }

    public void removeValueForKey(String key) {
        mPrefs.edit().remove(key).commit();
    }

    public String[] allKeys() {
        return mPrefs.getAll().keySet().toArray(new String[0]);
    }

    public long count() {
        return mPrefs.getAll().size();
    }

    public void clearAll() {
        mPrefs.edit().clear().commit();
    }
}
