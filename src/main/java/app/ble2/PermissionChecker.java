package app.ble2;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * Checks whether the current process holds a permission.
 */
public class PermissionChecker {
    public static int hasPermission(@NonNull Context context, @NonNull String permission) {
        Objects.requireNonNull(permission, "permission must be non-null");
        // Returns PackageManager.PERMISSION_GRANTED (0) when held, so callers compare against it
        // rather than treating the result as a boolean.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

}
