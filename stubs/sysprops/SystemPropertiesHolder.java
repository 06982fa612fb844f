// Stand-in for sysprops.SystemPropertiesHolder of the outside proximity algorithm library (the tree
// lacks it): caches the android.os.SystemProperties class that AlgoEngine.Builder looks up by
// reflection (null until found).
package sysprops;

public final class SystemPropertiesHolder {
    public static Class<?> propertiesClass;

    private SystemPropertiesHolder() {
    }
}
