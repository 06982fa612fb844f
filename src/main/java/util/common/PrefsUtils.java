/*
 * Reads and writes single values in one private SharedPreferences file, opening it from the given
 * Context on every call. Each write or remove makes its own editor and calls apply, so later reads
 * see the change at once while the disk write happens in the background. Several writes are
 * therefore several separate commits rather than one batch.
 */
package util.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 索引关于账号的SharedPrefs，此类中方法都会apply，若有等待提交的请在结束时进行
 */
public class PrefsUtils {

    /**
     * Every method here uses this one file, so a key must not be reused for values of different
     * types.
     */
    public static final String PREFS_NAME = "pref_com_xiaomi_account";

    /**
     * Reading a key stored with a different type throws ClassCastException rather than returning
     * def.
     */
    public static boolean getBoolean2(Context context, String key, boolean def) {
        SharedPreferences pref = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(key, def);
    }

    public static int getInt2(Context context, String key, int def) {
        SharedPreferences pref = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return pref.getInt(key, def);
    }

    public static long getLong2(Context context, String key, long def) {
        SharedPreferences pref = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return pref.getLong(key, def);
    }

    /**
     * Returns null when the key is absent; unlike the other getters, no default can be passed.
     */
    public static String getString2(Context context, String key) {
        SharedPreferences pref = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return pref.getString(key, null);
    }

    public static void remove(Context context, String key) {
        SharedPreferences pref = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.remove(key);
        // apply returns without waiting for the disk write and reports no failure to the caller.
        edit.apply();
    }

    public static void putBoolean(Context context, String key, boolean val) {
        SharedPreferences pref = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putBoolean(key, val);
        edit.apply();
    }

    public static void putInt(Context context, String key, int val) {
        SharedPreferences pref = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putInt(key, val);
        edit.apply();
    }

    public static void putLong(Context context, String key, long val) {
        SharedPreferences pref = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putLong(key, val);
        edit.apply();
    }

    public static void putString(Context context, String key, String val) {
        SharedPreferences pref = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putString(key, val);
        edit.apply();
    }
}
