// Stand-in for miui.util.FeatureParser of the OS vendor's framework (the host on a real phone), which
// reads the device's feature table. A plain host has no such table: each feature is read from the
// system property "ro.feature.<name>" when set, else the caller's default stands.
package miui.util;

import android.os.SystemProperties;
import android.text.TextUtils;

public final class FeatureParser {
    private FeatureParser() {
    }

    public static boolean getBoolean(String name, boolean defaultValue) {
        String v = SystemProperties.get("ro.feature." + name, "");
        return TextUtils.isEmpty(v) ? defaultValue : Boolean.parseBoolean(v);
    }

    public static int getInteger(String name, int defaultValue) {
        return SystemProperties.getInt("ro.feature." + name, defaultValue);
    }

    public static String getString(String name) {
        String v = SystemProperties.get("ro.feature." + name, "");
        return TextUtils.isEmpty(v) ? null : v;
    }
}
