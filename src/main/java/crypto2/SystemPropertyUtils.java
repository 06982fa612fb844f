/*
 * Reads two integer configuration values: an E2EE status from secure settings, which returns -1
 * when the entry is absent, and a system property read by reflection, which returns the caller's
 * default on any failure.
 */
package crypto2;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

//系统属性的API
public class SystemPropertyUtils {
    public static final String SYSTEM_PROPERTIES_CLASS = "android.os.SystemProperties";
    //设置中的设置key
    public static final String SETTING_KEY = "hyper_cloud_e2ee_status_brivator";

    //读取设置中的E2EE状态
    public static int getE2eeStatusFromSettings(Context context) {
        try {
            // Without a default argument, getInt throws SettingNotFoundException for a missing
            // entry, which leads to the -1 below.
            return Settings.Secure.getInt(context.getContentResolver(), SETTING_KEY);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("SystemPropertiesUtils_Log", "not found " + SETTING_KEY);
        }
        return -1;
    }
    //读取系统属性
    public static int getSystemPropertyInt(String key, int defaultValue) {
        try {
            Class<?> systemPropertiesClass = Class.forName(SYSTEM_PROPERTIES_CLASS);
            Method getIntMethod = systemPropertiesClass.getMethod("getInt", String.class, int.class);
            // getInt is static, so the receiver argument is ignored; any failure to find or call
            // it is logged and falls back to defaultValue.
            return (Integer) getIntMethod.invoke(systemPropertiesClass, key, defaultValue);
        } catch (Exception e) {
            Log.e("SystemPropertiesUtils_Log", "read " + key + " failed");
        }
        return defaultValue;
    }

}
