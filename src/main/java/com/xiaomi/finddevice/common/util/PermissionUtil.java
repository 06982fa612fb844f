/*
 * Checks whether this app holds the location, SMS-sending and phone-state permissions it uses.
 */
package com.xiaomi.finddevice.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtil {
    /**
     * Background location is part of the set, so an app granted location only while in use fails
     * hasLocatePermission.
     */
    private static String[] PERMISSION_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
    };
    private static String PERMISSION_SEND_SMS = Manifest.permission.SEND_SMS;
    private static String PERMISSION_READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;

    public static boolean hasLocatePermission(Context context) {
        // Returns false at the first permission that is not granted; all three must be granted for
        // true.
        for (String perm : PERMISSION_LOCATION) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasSmsPermission(Context context) {
        return context.checkSelfPermission(PERMISSION_SEND_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasReadPhoneStatePermission(Context context) {
        return context.checkSelfPermission(PERMISSION_READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

    }
}
