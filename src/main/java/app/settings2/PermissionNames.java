/*
 * Supplies the find-device permission name string through a nested static getter.
 */
package app.settings2;

public final class PermissionNames {
    public static final class FindDevicePermission {
        public static String getFindDevicePermission() {
            return "com.miui.cloudservice.permission.FIND_DEVICE";
        }
    }
}
