/*
 * Reads and writes a per-authority integer version in Settings.Global under a key made by
 * appending a fixed suffix to the authority, and reports whether master auto sync counts as
 * enabled.
 */
package brivator;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class SyncAutoVersion {
    public static final String MASTER_SYNC_KEY = "exempt_master_sync_auto";
    public static final String VERSION_SUFFIX = "_sync_auto_version";

    public static final int VERSION_NOT_SET = -1;

    // return defValue when no value is set in Settings.Global
    public static int getSyncVersion(Context context, String authority, int defValue) {
        String key = getVersionKey(authority);
        return Settings.Global.getInt(context.getContentResolver(), key, defValue);
    }

    public static boolean isMasterSyncEnabled() {
        // When Logger reports the exempt key enabled, master sync counts as on whatever the
        // platform setting is.
        if (Logger.isEnabled(MASTER_SYNC_KEY)) return true;
        return ContentResolver.getMasterSyncAutomatically();
    }

    public static String getVersionKey(String authority) {
        // For example, authority contacts yields the key contacts_sync_auto_version.
        return authority + VERSION_SUFFIX;
    }

    public static void setSyncVersion(Context context, String authority, int value){
        String key = getVersionKey(authority);
        Settings.Global.putInt(context.getContentResolver(), key, value);
    }
}
