/*
 * Reads and writes global device settings that control an offline finding feature and its
 * no-network and power-off broadcasts. The int getters return the stored value, or -1 when it is
 * absent. The availability checks combine these values with a boolean enabled flag and remote
 * config values from CloudControlConfig. setOfflineFindEnabled stores the flag and then calls
 * syncBroadcastSettings, which recomputes the send and receive broadcast flags from the account
 * lookup, the device finding status, the enabled flag and remote config.
 */
package app.bluetooth;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.MiuiSettings;
import android.provider.Settings;
import android.text.TextUtils;

import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.data.CloudControlConfig;

import miui.accounts.ExtraAccountManager;

public class OfflineFindSettings {

    public static final String KEY_OFFLINE_FIND_ENABLED = "finddevice_offlinefind_enabled";

    public static final String KEY_NO_NETWORK_BROADCAST = "OFFLINE_FIND_NO_NETWORK_BROADCAST";
    public static final String KEY_NO_NETWORK_SUPPORT_VERSION = "OFFLINE_FIND_NO_NETWORK_SUPPORT_VERSION";

    public static final String KEY_RECEIVE_OFFLINE_FIND_BROADCAST = "need_receive_offline_find_broadcast";
    public static final String KEY_SEND_NO_NETWORK_BROADCAST = "need_send_offline_find_broadcast_no_network";
    public static final String KEY_SEND_POWER_OFF_BROADCAST = "need_send_offline_find_broadcast_power_off";

    /**
     * Guards reads and writes of the enabled flag; the synchronized static methods lock the class
     * object instead, which is a different monitor.
     */
    public static final Object settingsLock;
    
    static {
        settingsLock = new Object();
    }

    public static int getNoNetworkBroadcastSetting(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), KEY_NO_NETWORK_BROADCAST, -1);
    }

    /**
     * True only when the support version is 1 and the broadcast setting is 1 or unset (-1); e.g.
     * version 1 with setting 0 gives false, and a missing version (-1) gives false whatever the
     * setting is.
     */
    public static boolean isOfflineFindSupported(Context context) {
        int supportVersion = getNoNetworkSupportVersion(context);
        int broadcastSetting = getNoNetworkBroadcastSetting(context);
        return supportVersion == 1
                && (broadcastSetting == 1
                    || broadcastSetting == -1);
    }

    public static int getNoNetworkSupportVersion(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), KEY_NO_NETWORK_SUPPORT_VERSION, -1);
    }

    public static int getReceiveBroadcastSetting(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), KEY_RECEIVE_OFFLINE_FIND_BROADCAST, -1);
    }

    public static int getSendNoNetworkBroadcastSetting(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), KEY_SEND_NO_NETWORK_BROADCAST, -1);
    }

    public static int getSendPowerOffBroadcastSetting(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), KEY_SEND_POWER_OFF_BROADCAST, -1);
    }

    /**
     * Checks in order: unsupported gives false and enabled gives true; otherwise fcsnHidden
     * decides, giving true when it is present and not "true" in any case, e.g. "false" or "1" give
     * true, while missing or "TRUE" give false.
     */
    public static synchronized boolean isOfflineFindAvailable(Context context) {
        boolean available = false;
        if (!isOfflineFindSupported(context)) {
            return false;
        }
        if (isOfflineFindEnabled(context)) {
            return true;
        }
        if (!TextUtils.isEmpty(CloudControlConfig.get(context, "fcsnHidden"))) {
            available = !"true".equalsIgnoreCase(CloudControlConfig.get(context, "fcsnHidden"))
                    ? true : false;
        }
        return available;
    }

    public static boolean isOfflineFindEnabled(Context context) {
        boolean enabled;
        synchronized (settingsLock) {
            enabled = MiuiSettings.Global.getBoolean(context.getContentResolver(), KEY_OFFLINE_FIND_ENABLED);
        }
        return enabled;
    }

    /**
     * Needs the system flag support_poweroff_broadcast and no remote powerOffAdvDisable equal to
     * "true"; parseBoolean returns false for null or other text, so a missing remote value does
     * not disable it.
     */
    public static synchronized boolean isPowerOffBroadcastSupported(Context context) {
        boolean powerOffAdvDisable = false;
        try {
            powerOffAdvDisable = Boolean.parseBoolean(CloudControlConfig.get(context, "powerOffAdvDisable"));
        } catch (Exception e) {
        }
        boolean systemSupported = MiuiSettings.Global.getBoolean(context.getContentResolver(), "support_poweroff_broadcast");
        return !powerOffAdvDisable && systemSupported;
    }

    /**
     * Writes the flag under settingsLock, then resyncs the broadcast flags after releasing it, so
     * they reflect the new value.
     */
    public static void setOfflineFindEnabled(Context context, boolean enabled) {
        synchronized (settingsLock) {
            MiuiSettings.Global.putBoolean(context.getContentResolver(), KEY_OFFLINE_FIND_ENABLED, enabled);
        }
        syncBroadcastSettings(context);
    }

    /**
     * Without an account, or with finding turned off, all four settings are set to 0, including
     * the enabled flag itself. Otherwise receiving is 1 unless fcsnAssistEnable is set to
     * something other than "true". Send flags stay 0 while the feature is disabled; when it is
     * enabled, no-network send is 1 and power-off send is 1 unless powerOffAdvDisable is "true".
     */
    public static void syncBroadcastSettings(Context context) {
        boolean isPowerOffSupported = true;
        ContentResolver contentResolver = context.getContentResolver();
        Account account = ExtraAccountManager.getXiaomiAccount(context);

        boolean offlineFindAllowed = account != null
                && FindDeviceStatusManagerInternal.get(context).isOpen();

        if (!offlineFindAllowed) {
            // Writes directly with Settings.Global.putInt rather than through
            // setOfflineFindEnabled, so this does not call back into syncBroadcastSettings.
            Settings.Global.putInt(contentResolver, KEY_OFFLINE_FIND_ENABLED, 0);
            Settings.Global.putInt(contentResolver, KEY_SEND_NO_NETWORK_BROADCAST, 0);
            Settings.Global.putInt(contentResolver, KEY_SEND_POWER_OFF_BROADCAST, 0);
            Settings.Global.putInt(contentResolver, KEY_RECEIVE_OFFLINE_FIND_BROADCAST, 0);
            return;
        }

        String assistEnable = CloudControlConfig.get(context, "fcsnAssistEnable");
        // An empty or missing remote value turns receiving on.
        if (TextUtils.isEmpty(assistEnable)) {
            Settings.Global.putInt(contentResolver, KEY_RECEIVE_OFFLINE_FIND_BROADCAST, 1);
        } else {
            Settings.Global.putInt(contentResolver, KEY_RECEIVE_OFFLINE_FIND_BROADCAST,
                    "true".equalsIgnoreCase(assistEnable) ? 1 : 0);
        }
        if (!isOfflineFindEnabled(context)) {
            Settings.Global.putInt(contentResolver, KEY_SEND_NO_NETWORK_BROADCAST, 0);
            Settings.Global.putInt(contentResolver, KEY_SEND_POWER_OFF_BROADCAST, 0);
            return;
        }
        try {
            if (Boolean.parseBoolean(CloudControlConfig.get(context, "powerOffAdvDisable"))) {
                isPowerOffSupported = false;
            }
        } catch (Exception e) {
        }
        Settings.Global.putInt(contentResolver, KEY_SEND_NO_NETWORK_BROADCAST, 1);
        Settings.Global.putInt(contentResolver, KEY_SEND_POWER_OFF_BROADCAST, isPowerOffSupported ? 1 : 0);
    }
}
