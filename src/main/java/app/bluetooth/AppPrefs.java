/*
 * Typed wrapper over the SpStorage key-value store, holding no state of its own. Each getter and
 * setter pair reads or writes one fixed key. Per-account values put the account string in front of
 * the key, so account "a1" maps to "a1_key_user_share_user_name". Each getter passes its own
 * default to the store, such as -1L for the location time, true for first run and 0 for the guide
 * counter.
 */
package app.bluetooth;

import android.content.Context;

import com.xiaomi.finddevice.v2.SpStorage;

public class AppPrefs {

    public static String getDeviceName(Context ctx) {
        return SpStorage.getString(ctx, "key_device_name");
    }

    public static void setDeviceName(Context ctx, String name) {
        SpStorage.saveString(ctx, "key_device_name", name);
    }

    /**
     * -1L is the default handed to the store, which keeps "nothing saved" apart from any real
     * non-negative millisecond time. A null account concatenates as "null", so every null caller
     * shares one "null_key_..." entry.
     */
    public static long getUserMessageLocationTime(Context ctx, String account) {
        return SpStorage.getLong(ctx, account + "_key_user_message_location_time", -1L);
    }

    public static void setUserMessageLocationTime(Context ctx, String account, long timeMs) {
        SpStorage.saveLong(ctx, account + "_key_user_message_location_time", timeMs);
    }

    /**
     * The counter is stored as a plain int, and the stored value is taken to be 0 until the first
     * save.
     */
    public static int getGuideUserOpenFind(Context ctx) {
        return SpStorage.getInt(ctx, "key_guide_user_open_find", 0);
    }

    public static void setGuideUserOpenFind(Context ctx, int count) {
        SpStorage.saveInt(ctx, "key_guide_user_open_find", count);
    }

    /**
     * The default of true, together with a setter that can only write false, makes this a one-way
     * flag that reads true until setAppFirstRun is first called.
     */
    public static boolean getAppFirstRun(Context ctx) {
        return SpStorage.getBoolean(ctx, "key_app_first_run", true);
    }

    public static void setAppFirstRun(Context ctx) {
        SpStorage.saveBoolean(ctx, "key_app_first_run", false);
    }

    public static boolean getUserEnterFindWelcomePage(Context ctx) {
        return SpStorage.getBoolean(ctx, "key_user_enter_find_welcome_page", false);
    }

    public static void setUserEnterFindWelcomePage(Context ctx, boolean entered) {
        SpStorage.saveBoolean(ctx, "key_user_enter_find_welcome_page", entered);
    }

    /**
     * The JSON string is stored and returned exactly as given; nothing here parses or checks it.
     */
    public static String getUserShareDeviceInfo(Context ctx, String account) {
        return SpStorage.getString(ctx, account + "_key_user_share_device_info");
    }

    public static void setUserShareDeviceInfo(Context ctx, String account, String json) {
        SpStorage.saveString(ctx, account + "_key_user_share_device_info", json);
    }

    public static String getUserShareUserName(Context ctx, String account) {
        return SpStorage.getString(ctx, account + "_key_user_share_user_name");
    }

    public static void setUserShareUserName(Context ctx, String account, String name) {
        SpStorage.saveString(ctx, account + "_key_user_share_user_name", name);
    }

    /**
     * Unlike most flags here, share-location status reads as true for an account that has nothing
     * saved.
     */
    public static boolean getUserShareLocationStatus(Context ctx, String account) {
        return SpStorage.getBoolean(ctx, account + "_key_user_share_location_status", true);
    }

    public static void setUserShareLocationStatus(Context ctx, String account, boolean show) {
        SpStorage.saveBoolean(ctx, account + "_key_user_share_location_status", show);
    }

    public static String getLyrDeviceId(Context ctx) {
        return SpStorage.getString(ctx, "key_lyr_device_id");
    }

    public static void setLyrDeviceId(Context ctx, String deviceId) {
        SpStorage.saveString(ctx, "key_lyr_device_id", deviceId);
    }

    /**
     * The screen off and on times default to 0L, whereas the message location time defaults to
     * -1L.
     */
    public static long getScreenOffTime(Context ctx) {
        return SpStorage.getLong(ctx, "key_screen_off_time", 0L);
    }

    public static void setScreenOffTime(Context ctx, long timeMs) {
        SpStorage.saveLong(ctx, "key_screen_off_time", timeMs);
    }

    public static long getScreenOnTime(Context ctx) {
        return SpStorage.getLong(ctx, "key_screen_on_time", 0L);
    }

    public static void setScreenOnTime(Context ctx, long timeMs) {
        SpStorage.saveLong(ctx, "key_screen_on_time", timeMs);
    }

    public static boolean getSupportThing(Context ctx) {
        return SpStorage.getBoolean(ctx, "key_support_thing", false);
    }

    public static void setSupportThing(Context ctx, boolean support) {
        SpStorage.saveBoolean(ctx, "key_support_thing", support);
    }

    /**
     * The watch and phone JSON use global keys that are not scoped per account, so every account
     * reads and overwrites the same entry.
     */
    public static void setJsonWatch(Context ctx, String json) {
        SpStorage.saveString(ctx, "key_json_watch", json);
    }

    public static String getJsonWatch(Context ctx) {
        return SpStorage.getString(ctx, "key_json_watch");
    }

    public static void setJsonPhone(Context ctx, String json) {
        SpStorage.saveString(ctx, "key_json_phone", json);;
    }

    public static String getJsonPhone(Context ctx) {
        return SpStorage.getString(ctx, "key_json_phone");
    }
}
