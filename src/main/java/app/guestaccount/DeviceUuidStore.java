/*
 * Keeps one UUID string in a private SharedPreferences file, with every read and write going
 * through the same file and key.
 */
package app.guestaccount;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Utility class to store the device UUID in SharedPreferences.
 */
public class DeviceUuidStore {
    public static SharedPreferences getUuidPreferences(Context context) {
        return context.getSharedPreferences("uuid_data", Context.MODE_PRIVATE);
    }
    public static String getUuid(Context context) {
        SharedPreferences prefers = getUuidPreferences(context);
        // Yields an empty string until a UUID has been saved.
        return prefers.getString("uuid", "");
    }

    public static void saveUuid(Context context,String info) {
        // commit writes to disk synchronously on the calling thread.
        getUuidPreferences(context).edit().putString("uuid", info).commit();
    }

}
