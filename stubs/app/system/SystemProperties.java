// Stand-in for app.system.SystemProperties (an obfuscated wrapper of the OS framework's system
// properties, no file of it in the tree): reads the host's android.os.SystemProperties.
package app.system;

public final class SystemProperties {
    private SystemProperties() {
    }

    public static String get(String key) {
        return android.os.SystemProperties.get(key);
    }
}
