package brivator;

import android.content.ContentResolver;
import android.content.Context;

import brivator.settings.SettingsStore;

/**
 * Per-authority alert state is kept as a long under "setting_last_time_alert_" plus the authority.
 * The value 0 means never alerted, TIME_INVALID means alerts stopped, and any other value is the
 * millisecond time of the first alert.
 */
public class AlertTimeStore {
    public static final long TIME_ZERO = 0;
    /**
     * Equals Long.MIN_VALUE + 1; a value this far from real clock times cannot collide with a
     * stored timestamp.
     */
    public static final long TIME_INVALID = -9223372036854775807L;

    /*
     * entrance: lastAlert = 0, first alert, store the current time
     *           lastAlert = TIME_INVALID, never alert again
     *           others, second alert, store TIME_INVALID
     */
    public static void refreshLastAlertTime(Context context, String authority) {
        ContentResolver r = context.getContentResolver();
        String key = "setting_last_time_alert_" + authority;
        long lastTime = SettingsStore.getLongOrDefault(r, key, TIME_ZERO);

        if (lastTime == TIME_INVALID) {
            // no further alert
        } else {
            // Alerts go at most twice: 0 becomes now, and a timestamp becomes TIME_INVALID.
            lastTime = (lastTime == TIME_ZERO) ? System.currentTimeMillis() : TIME_INVALID;
            setLastAlertTime(context, authority, lastTime);
        }
    }

    public static void setLastAlertTime(Context context, String authority, long lastAlertTime) {
        String key = "setting_last_time_alert_" + authority;
        ContentResolver r = context.getContentResolver();
        SettingsStore.putLong(r, key, lastAlertTime);
    }

    /*
     * return: true when alerted within deadline from now, or when alerts are disabled
     */
    public static boolean isAlertDue(long deadline, Context context, String authority) {
        String key = "setting_last_time_alert_" + authority;
        ContentResolver r = context.getContentResolver();
        long lastTime = SettingsStore.getLongOrDefault(r, key, TIME_ZERO);

        if (lastTime == TIME_INVALID) {
            return true;
        } else {
            // With the default 0, now minus 0 far exceeds any deadline, so a never-alerted
            // authority is due. For example, an alert stored 13 days ago with a 14-day deadline
            // returns true.
            return System.currentTimeMillis() - lastTime < deadline;
        }
    }
}
