/*
 * Reads device system properties to learn whether the device reports a MI OS or MIUI version, and
 * to get its version code and name. The combined queries check the MI OS keys first and fall back
 * to the MIUI keys. Whether a version is present is judged by a non-empty code property, and a
 * code that is not set defaults to 0.
 */
package app.cloud.util;

import android.text.TextUtils;
import common.SystemProperties2;

public class MiuiVersionUtils {
    public static final String MIUI_UI_VERSION_CODE_KEY = "ro.miui.ui.version.code";
    public static final String MIUI_UI_VERSION_NAME_KEY = "ro.miui.ui.version.name";
    public static final int MIN_MIUI_VERSION = 10;
    public static final int DEFAULT_VERSION_CODE = 0;
    public static final String MI_OS_VERSION_CODE_KEY = "ro.mi.os.version.code";
    public static final String MI_OS_VERSION_NAME_KEY = "ro.mi.os.version.name";

    public static boolean isXiaomiDevice() {
        return MiuiVersionUtils.hasMiOsVersion() || MiuiVersionUtils.hasMiuiUiVersion();
    }

    public static boolean isMiuiVersionAtLeast10() {
        // Any MI OS version passes without its number being read. Otherwise the MIUI code must be
        // at least 10, so a device with neither property reads 0 and gets false.
        return MiuiVersionUtils.hasMiOsVersion() || MiuiVersionUtils.getMiuiUiVersionCode() >= MIN_MIUI_VERSION;
    }

    public static int getVersionCode() {
        int version_code = MiuiVersionUtils.getMiOsVersionCode();
        // 0 doubles as "absent", so a MI OS code actually set to 0 also falls back to the MIUI
        // code.
        if (version_code == DEFAULT_VERSION_CODE) {
            // no MI OS version code, fall back to the MIUI one
            version_code = MiuiVersionUtils.getMiuiUiVersionCode();
        }
        return version_code;
    }

    public static String getVersionName() {
        String version_name = MiuiVersionUtils.getMiOsVersionName();
        // isEmpty treats both null and "" as missing, so either one triggers the fallback.
        if (TextUtils.isEmpty(version_name)) {
            // no MI OS version name, fall back to the MIUI one
            version_name = MiuiVersionUtils.getMiuiUiVersionName();
        }
        return version_name;
    }

    public static boolean hasMiuiUiVersion() {
        // Only the code key is checked, so a device that sets just the name property counts as
        // having no MIUI version.
        return !TextUtils.isEmpty(SystemProperties2.getOrDefault(MIUI_UI_VERSION_CODE_KEY, ""));
    }

    public static int getMiuiUiVersionCode() {
        return SystemProperties2.getInt(MIUI_UI_VERSION_CODE_KEY, DEFAULT_VERSION_CODE);
    }

    public static String getMiuiUiVersionName() {
        return SystemProperties2.get(MIUI_UI_VERSION_NAME_KEY);
    }

    public static boolean hasMiOsVersion() {
        return !TextUtils.isEmpty(SystemProperties2.getOrDefault(MI_OS_VERSION_CODE_KEY, ""));
    }

    public static int getMiOsVersionCode() {
        return SystemProperties2.getInt(MI_OS_VERSION_CODE_KEY, DEFAULT_VERSION_CODE);
    }

    public static String getMiOsVersionName() {
        return SystemProperties2.get(MI_OS_VERSION_NAME_KEY);
    }
}
