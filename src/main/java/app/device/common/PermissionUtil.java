/*
 * Wraps Context.checkSelfPermission into checks for location, SMS, phone, camera and UWB
 * permissions, and asks an activity for the three Bluetooth permissions as one request. It also
 * stores the CTA status as two booleans in SpStorage, with isCtaAgreed and shouldShowCta reading
 * back only the refusal flag.
 */
package app.device.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.xiaomi.finddevice.v2.SpStorage;

import app.prefs2.PrefKeys;

/**
 * Runtime-permission checks, and the user's CTA (privacy consent) status. Agreement and refusal
 * are stored under separate keys; consent counts as given until a refusal is stored.
 */
public class PermissionUtil {

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasLocationPermissions(Context context) {
        // Both fine and coarse location must be granted; a grant of only one of them gives false.
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean hasSendSmsPermission(Context context) {
        return hasPermission(context, Manifest.permission.SEND_SMS);
    }

    public static boolean hasCallPhonePermission(Context context) {
        return hasPermission(context, Manifest.permission.CALL_PHONE);
    }

    public static boolean hasCameraPermission(Context context) {
        return hasPermission(context, Manifest.permission.CAMERA);
    }

    public static boolean hasRangingPermissions(Context context) {
        return hasPermission(context, Manifest.permission.UWB_RANGING);
    }

    public static boolean hasUwbPrivilegedPermission(Context context) {
        return hasPermission(context, "android.permission.UWB_PRIVILEGED");
    }

    public static void requestBluetoothPermissions(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        // All three are requested together as soon as any one is missing; when all are granted, no
        // request is made.
        String[] permissions = {
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE
        };
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                activity.requestPermissions(permissions, requestCode);
                return;
            }
        }
    }

    public static void saveCtaStatus(Context context, String status) {
        // The status is compared with the key names themselves. Passing KEY_CTA_AGREED stores
        // agreed=true and not-agreed=false; any other string stores false for both flags.
        SpStorage.saveBoolean(context, PrefKeys.KEY_CTA_AGREED, PrefKeys.KEY_CTA_AGREED.equals(status));
        SpStorage.saveBoolean(context, PrefKeys.KEY_CTA_NOT_AGREED, PrefKeys.KEY_CTA_NOT_AGREED.equals(status));
    }

    public static boolean isCtaAgreed(Context context) {
        // A status that matches neither key also clears the refusal flag, so it reads back as
        // agreed.
        return !SpStorage.getBoolean(context, PrefKeys.KEY_CTA_NOT_AGREED, false);
    }

    public static boolean shouldShowCta(Context context) {
        return !isCtaAgreed(context);
    }
}
