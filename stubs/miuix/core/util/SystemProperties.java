// Stand-in for the miuix UI library class miuix.core.util.SystemProperties, built on the framework's
// android.os.SystemProperties.
package miuix.core.util;

public class SystemProperties {

    public static boolean getBoolean(String key, boolean def) {
        return android.os.SystemProperties.getBoolean(key, def);
    }
}
