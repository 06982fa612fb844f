package brivator;

import android.os.SystemProperties;

/**
 * Constants of this phone read from the system: its market name and system properties.
 */
public class AppConstants {
    /** The phone's market name, or Build.MODEL when the system names none. */
    public static final String DEVICE_NAME = DeviceMarketName.getDeviceName();

    /** The system property's value, or def when it is unset or empty. */
    public static String getSystemProperty(String key, String def) {
        String value = SystemProperties.get(key);
        return value == null || value.isEmpty() ? def : value;
    }
}
