/*
 * Checks and requests runtime permissions and keeps a preset list of the three Bluetooth
 * permissions. checkPermissions calls hasPermissions, which tests each non-empty name through
 * isGranted. When any permission is missing, it hands the whole array to a permission activity via
 * requestPermissions. It then returns false at once, because the user's answer arrives later and
 * outside this call.
 */
package app.permission2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.xiaomi.dist.pairservice.core.permission.PermissionActivity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.Arrays;

import app.dist.DistLogger;

import compat.ContextPermissions;

/**
 * 权限工具类
 */
public class PermissionUtils {
    public static final String TAG = "PermissionUtils";

    public static final String connectPermission = "android.permission.BLUETOOTH_CONNECT";
    public static final String advertisePermission = "android.permission.BLUETOOTH_ADVERTISE";
    public static final String scanPermission = "android.permission.BLUETOOTH_SCAN";

    /**
     * Connect, advertise and scan grouped in a form ready to pass to checkPermissions or
     * hasPermissions.
     */
    public static final String[] bluetoothPermissions = {
        connectPermission,
        advertisePermission,
        scanPermission
    };

    /**
     * True means every permission is held now. False means a request screen was started, not that
     * a permission was refused.
     */
    public static boolean checkPermissions(@NonNull Context context, @NonNull String[] permissions) {
        DistLogger.info(TAG, "check permission");
        if (hasPermissions(context, permissions)) {
            DistLogger.info(TAG, "All permissions are owned");
            return true;
        }
        requestPermissions(context, permissions);
        return false;
    }

    public static boolean hasPermissions(@NonNull Context context, @NonNull String[] permissions) {
        // Empty input counts as granted. Null or empty names are filtered out, so {"", CONNECT}
        // checks only CONNECT. An array holding only empty names also returns true, since allMatch
        // on an empty stream is true.
        if (permissions.length == 0) {
            return true;
        }
        return Arrays.stream(permissions)
            .filter(PermissionUtils::isNotEmpty)
            .allMatch(permission -> isGranted(context, permission));
    }

    public static boolean isNotEmpty(String permission) {
        return !TextUtils.isEmpty(permission);
    }

    /**
     * Compares the compat checkSelfPermission result with PERMISSION_GRANTED, so any other result
     * counts as not granted.
     */
    public static boolean isGranted(Context context, String permission) {
        return ContextPermissions.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(@NonNull Context context, @NonNull String[] permissions) {
        DistLogger.info(TAG, "request permission");
        Intent intent = new Intent(context, PermissionActivity.class);
        // NEW_TASK lets the activity start from a non-Activity context, such as an application or
        // service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The full array travels under the extra key "permission", including entries that are
        // already granted.
        intent.putExtra("permission", permissions);
        context.startActivity(intent);
    }

    /**
     * Thin wrapper over ActivityCompat. It returns true when the user earlier denied the
     * permission without choosing not to be asked again.
     */
    public static boolean shouldShowRequestPermissionRationale(@NonNull Activity activity, @NonNull String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

}
