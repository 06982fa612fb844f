/*
 * Returns fixed intent action and extra-key strings for device-finding, cleanup, SIM-state and
 * Wi-Fi sync broadcasts, one per getter. Each call returns the same literal, so senders and
 * receivers that use these getters agree on the exact string.
 */
package sync;

public class IntentActions {
    public static String getActionDisableFindDevice() {
        return "com.xiaomi.action.DISABLE_FIND_DEVICE";
    }

    public static String getActionEnableFindDevice() {
        return "com.xiaomi.action.ENABLE_FIND_DEVICE";
    }

    public static String getActionEnableFindDeviceCompleted() {
        return "com.xiaomi.action.ENABLE_FIND_DEVICE_COMPLETED";
    }

    /**
     * Key for a single BSSID extra; getExtraBssids is a separate key for several.
     */
    public static String getExtraBssid() {
        return "miui.intent.extra.BSSID";
    }

    public static String getExtraBssids() {
        return "miui.intent.extra.BSSIDS";
    }

    public static String getActionFindDeviceStatusChanged() {
        return "com.xiaomi.action.FIND_DEVICE_STATUS_CHANGED";
    }

    public static String getActionGarbageCleanup() {
        return "miui.intent.action.GARBAGE_CLEANUP";
    }

    public static String getActionBrivaTorSimStateChanged() {
        return "com.xiaomi.action.BRIVATOR_SIM_STATE_CHANGED";
    }

    public static String getActionWifiSync() {
        return "miui.intent.action.WIFI_SYNC";
    }
}
