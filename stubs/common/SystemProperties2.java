// Stand-in for common.SystemProperties2 of a library the tree lacks (outside code): reads and
// writes system properties through the host's android.os.SystemProperties.
package common;

import android.os.SystemProperties;

public final class SystemProperties2 {
    private SystemProperties2() {
    }

    /** The property's value, or "" if it is not set. */
    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String getOrDefault(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }

    public static void set(String key, String value) {
        SystemProperties.set(key, value);
    }
}
