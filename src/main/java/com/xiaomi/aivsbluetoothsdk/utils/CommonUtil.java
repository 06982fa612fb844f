/*
 * Static helpers for an Android Bluetooth SDK: runtime permission checks, null guards, matching of
 * integer vendor/product id pairs against fixed tables, reading system properties through the
 * getprop command, and holding one process-wide Context with a main-thread Handler. setMainContext
 * must run before getMainContext, getMainHandler or isBluetoothPermissionGrantedForS, since these
 * read the static fields it fills and see null until then. The id predicates all require the same
 * vendor value and differ only in the product ids they accept; the mPid table repeats many of
 * those product ids.
 */
package com.xiaomi.aivsbluetoothsdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CommonUtil {
    private static final String TAG = "CommonUtil";

    /**
     * Set only by setMainContext and cleared by releaseMainContext; shared by every static helper
     * that needs a Context.
     */
    private static Context mainContext;

    /**
     * Bound to the main looper of mainContext and created alongside it, so the two are set and
     * cleared as a pair.
     */
    private static Handler mainHandler;

    public static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    public static final int LOCATION_GPS_SETTING_REQUEST_CODE = 2;
    public static final int OPEN_PERMISSION_SETTING_REQUEST_CODE = 3;

    public static final String[] BLUETOOTH_S_PERMISSIONS = new String[]{
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.BLUETOOTH_CONNECT
    };

    /**
     * Returns true, so both checkPermissions overloads always query the Context instead of
     * short-circuiting to true.
     */
    private static boolean isNeedCheck(){
        return true;
    }

    public static boolean checkPermissions(Context context, String permission) {
        return !isNeedCheck() || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Collects each permission not granted and succeeds only when that list stays empty, so an
     * empty array yields true. Example: BLUETOOTH_SCAN granted but BLUETOOTH_CONNECT denied leaves
     * one entry, giving false.
     */
    public static boolean checkPermissions(Context context, String[] permissions) {
        if(isNeedCheck()) {
            List<String> permissionList = new ArrayList<>();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);
                }
            }
            return permissionList.size() == 0;
        }else{
            return true;
        }
    }

    /**
     * Below API level S the three Bluetooth permissions do not exist, so true is returned without
     * checking. On S and later the static context is used, and checkPermissions throws
     * NullPointerException if setMainContext was never called.
     */
    public static boolean isBluetoothPermissionGrantedForS(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            return checkPermissions(getMainContext(),BLUETOOTH_S_PERMISSIONS);
        }else {
            return true;
        }
    }

    /**
     * Throws on the first null argument, with no message, leaving later arguments unchecked.
     */
    public static void checkAllNotNull(Object... objects) {
        for (Object object : objects) {
            checkNotNull(object);
        }
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    // Product ids for which the device address may differ (see isConsiderAddrDiff)
    private static int[][] mPid = {
            { 20570, 20574 },
            { 20533, 20539 },
            { 20548, 20549 },
            { 20579, 20580 },
            { 20607, 20608 },
            { 20609, 20610 },
            { 20588, 20589, 20590, 20591, 20606 },
            { 20579, 20586, 20597, 20587 },
            { 20629 },
            { 20616, 20617, 20618, 20619, 20620, 20621, 20636 },
            { 20651, 20652, 20653, 20660 },
            { 20661, 20662 },
            { 20637, 20638, 20655 },
            { 20639, 20640, 20647, 20665 }
    };

    /**
     * Accepts vendor 10007 with one of four product ids; none of them appear in mPid, so these
     * devices never satisfy isConsiderAddrDiff.
     */
    public static boolean isFindDevice(int vid, int pid) {
        return (vid == 10007) && (pid == 20699 || pid == 20707 || pid == 20714 || pid == 20715);
    }

    /**
     * Linear scan over every group of mPid that ignores the vendor id; group boundaries do not
     * matter, e.g. 20629, alone in its group, returns true.
     */
    public static boolean isContains(int pid) {
        for (int i = 0; i < mPid.length; i++) {
            int[] group = mPid[i];
            for (int value : group) {
                if (pid == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Requires both vendor 10007 and a product id found by isContains; the same product id with
     * any other vendor gives false.
     */
    public static boolean isConsiderAddrDiff(int vid, int pid) {
        return (vid == 10007) && (isContains(pid));
    }

    /**
     * True if any listed predicate matches; each already checks vendor 10007, so a different
     * vendor makes the whole chain false.
     */
    public static boolean isDevUsingAdvV1V2(int vid, int pid) {
        return isN75(vid, pid) ||
                isN76(vid, pid) ||
                isN74(vid, pid) ||
                isN77S(vid, pid) ||
                isN79(vid, pid) ||
                isO71(vid,pid) ||
                isO73(vid,pid) ||
                isO76(vid,pid) ||
                isO77(vid,pid);
    }

    public static boolean isK75S(int vid, int pid) {
        return (vid == 10007) && (pid == 20570 || pid == 20574);
    }

    public static boolean isL71(int vid, int pid) {
        return (vid == 10007) && (pid == 20533 || pid == 20539);
    }

    public static boolean isM75A(int vid, int pid) {
        return (vid == 10007) && (pid == 20548 || pid == 20549);
    }

    public static boolean isM79(int vid, int pid) {
        return (vid == 10007) && (pid == 20579 || pid == 20580);
    }

    public static boolean isN74(int vid, int pid) {
        return (vid == 10007) && (pid == 20607 || pid == 20608);
    }

    public static boolean isN75(int vid, int pid) {
        return (vid == 10007) && (pid == 20609 || pid == 20610);
    }

    public static boolean isN76(int vid, int pid) {
        return (vid == 10007) && (pid == 20588 || pid == 20589 || pid == 20590 || pid == 20591 || pid == 20606);
    }

    public static boolean isN77(int vid, int pid) {
        return (vid == 10007) && (pid == 20586 || pid == 20597 || pid == 20587);
    }

    public static boolean isN77S(int vid, int pid) {
        return (vid == 10007) && (pid == 20629);
    }

    public static boolean isN79(int vid, int pid) {
        return (vid == 10007) && (pid == 20616 || pid == 20617 || pid == 20618 || pid == 20619 || pid == 20620 || pid == 20621 || pid == 20636);
    }

    public static boolean isO71(int vid, int pid) {
        return (vid == 10007) && (pid == 20651 || pid == 20652 || pid == 20653 || pid == 20660);
    }

    public static boolean isO73(int vid, int pid) {
        return (vid == 10007) && (pid == 20661 || pid == 20662);
    }

    public static boolean isO76(int vid, int pid) {
        return (vid == 10007) && (pid == 20637 || pid == 20638 || pid == 20655);
    }

    public static boolean isO77(int vid, int pid) {
        return (vid == 10007) && (
                pid == 20639 || pid == 20640
                        || pid == 20647
                        || pid == 20665);
    }

    /**
     * Only both ids equal to 65535 count as unknown; one of them alone does not.
     */
    public static boolean isUnknownVidPid(int vid, int pid) {
        return vid == 65535 && pid == 65535;
    }

    /**
     * Integer.toHexString prints lowercase digits without zero padding.
     */
    public static void printID(int vid, int pid) {
        XLog.i(TAG, ", vid:0x" + Integer.toHexString(vid) + ", pid:0x" + Integer.toHexString(pid));
    }

    public static Context getMainContext() {
        return mainContext;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Pending callbacks are removed before the handler is dropped, so work queued through it no
     * longer runs after release; then the context reference is dropped and a collection requested.
     */
    private static void releaseMainContext() {
        XLog.i(TAG, "releaseMainContext");
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }

        if (mainContext != null) {
            // release mainApplication to avoid memory leak
            mainContext = null;
            System.gc();
        }
    }

    /**
     * @param context mainApplicationContext
     */
    public static void setMainContext(Context context) {
        // checkNotNull throws before anything is stored, so a null argument leaves the previous
        // context and handler in place.
        mainContext = checkNotNull(context);
        // A new Handler is made on every call; messages queued on the previous one are not removed
        // here.
        mainHandler = new Handler(mainContext.getMainLooper());
    }

    public static String getProp(String property) {
        BufferedReader input = null;
        Process p = null;
        try {
            // The property name is appended to the getprop command; the first output line is
            // returned, or null if the output is empty.
            p = Runtime.getRuntime().exec("getprop " + property);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            return input.readLine();
        } catch (Exception e) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
    }

    public static boolean isMiui() {
        String prop = getProp("ro.miui.ui.version.name");
        // TextUtils.isEmpty treats both null and an empty line as not MIUI.
        return !TextUtils.isEmpty(prop);
    }

    /**
     * Runs when any CommonUtil instance is finalized and clears the static context and handler
     * shared by all callers, so the static getters return null until setMainContext is called
     * again.
     */
    @Override
    public void finalize() throws Throwable {
        releaseMainContext();
        super.finalize();
    }
}
