/*
 * Exposes static settings: a debug switch, the service package name, fixed version values, a
 * demo-build check, and feature permission queries answered by ContinuityServiceManager.isAllowed.
 */
package com.xiaomi.continuity.weltara;

import android.content.Context;
import android.util.Log;

import app.continuity.ContinuityServiceManager;

public final class WeltaraConfig {
    /**
     * Read once at class load at level 3 (Log.DEBUG), so later changes to the log property only
     * take effect in a new process.
     */
    public static final boolean DEBUG = Log.isLoggable("lyra.l1.demo", 3);

    public static String getServicePackage() {
        return "com.xiaomi.mi_connect_service";
    }

    public static boolean isDemoBuild(Context context) {
        boolean demoMode = false;
        String packageName = context.getPackageName();
        // Demo mode needs both DEBUG and a caller package that is one of three fixed names; either
        // condition alone leaves it false.
        if (DEBUG && (packageName.equals("com.xiaomi.continuity.sample") || packageName.equals("com.lyra.l1manual") || packageName.equals("com.lyra.l1automatic"))) {
            demoMode = true;
        }
        return demoMode;
    }

    public static Boolean isAutoScanEnabled(Context context) {
        return ContinuityServiceManager.getInstance(context).isAllowed("weltara.DISC_AUTO_SCAN");
    }

    public static Boolean isUntrustedNetworkAllowed(Context context) {
        return ContinuityServiceManager.getInstance(context).isAllowed("network.UNTRUSTED");
    }

    public static int getDefaultMode() {
        return 0;
    }

    /**
     * Ignores context and returns the same constant for every caller.
     */
    public static int getVersionCode(Context context) {
        return 5001130;
    }

    public static String getVersionName() {
        return "5.1.130.10.1119126";
    }

    public static Boolean isAppleBleEnabled(Context context) {
        return ContinuityServiceManager.getInstance(context).isAllowed("weltara.BLE.APPLE_BLE");
    }
}
