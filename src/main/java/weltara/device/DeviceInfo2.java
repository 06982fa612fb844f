/*
 * Collects facts that identify the running device: a descriptor string, a numeric type code, and a
 * user-visible name whose source depends on that type. getDeviceName first asks detectDeviceType,
 * whose result is kept in a static field, then reads the name from a vendor settings class, a
 * system or global setting, or a content provider. IS_OVERSEAS is computed once from system
 * properties and picks which setting holds the name on type 3 devices. Callers get the literal
 * "unknown" instead of a null or empty name.
 */
package weltara.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenlero.continuity.weltara.utils.UIModeUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.proxy.Logger;

import common.SystemProperties2;

import command.Ai2000CommandFactory;

public class DeviceInfo2 {

    public static final String TAG = "WeltaRaDeviceInfo";
    public static Class<?> miuiSettingsClass;
    /**
     * Content provider read for type 5 devices; NameChangeObserver watches this same URI for
     * changes.
     */
    public static final String DEVICE_INFO_URI = "content://com.xiaomi.smarthome.ui.smart_home_provider/current_device_info";

    /**
     * Evaluated once when the class is initialized, so later changes to the underlying properties
     * are not seen while the process lives.
     */
    public static final boolean IS_OVERSEAS = computeIsOverseas();

    @NonNull
    public static String getDeviceDescriptor(@NonNull Context context) {
        // The id and build fields are joined with no separators; a null or empty id makes the
        // whole descriptor "unknown" and the build fields are ignored.
        String deviceName = Ai2000CommandFactory.getDeviceId(context);
        if (deviceName != null && !deviceName.isEmpty()) {
            return deviceName + Build.HARDWARE + Build.BRAND + Build.PRODUCT + Build.MODEL;
        }
        return "unknown";
    }

    @NonNull
    public static String getDeviceName(@NonNull Context context) {
        String deviceName = null;
        int deType = detectDeviceType(context);
        // Each type code has exactly one name source; type 0 matches no branch, so deviceName
        // stays null and the method returns "unknown".
        if (deType == 1 || deType == 2) {
            deviceName = getMiuiDeviceName(context);
        } else if (deType == 3) {
            deviceName = getRegionDeviceName(context);
        } else if (deType == 5) {
            deviceName = getDeviceNameFromProvider(context);
        } else if (deType == 8) {
            deviceName = getGlobalDeviceName(context);
        }

        if (deviceName == null || deviceName.isEmpty()) {
            return "unknown";
        }
        return deviceName;
    }

    /**
     * 0 doubles as "not yet detected", so a device that matches no category is detected again on
     * every call. The field is written without synchronization.
     */
    public static int cachedDeviceType;

    // Type codes: 1 phone, 2 tablet, 3 TV, 5 sound, 8 car, 0 unknown; cached once detected.
    public static int detectDeviceType(@NonNull Context context) {
        if (cachedDeviceType != 0)
            return cachedDeviceType;

        // Checks run in this order, so the first matching category wins even if a later check
        // would also match.
        if (UIModeUtils.isPhone(context)) {
            cachedDeviceType = 1;
        } else if (UIModeUtils.isTablet(context)) {
            cachedDeviceType = 2;
        } else if (UIModeUtils.isTV(context)) {
            cachedDeviceType = 3;
        } else if (UIModeUtils.isSound(context)) {
            cachedDeviceType = 5;
        } else if (UIModeUtils.isCar(context)) {
            cachedDeviceType = 8;
        } else {
            cachedDeviceType = 0;
        }

        return cachedDeviceType;
    }

    @Nullable
    public static String getGlobalDeviceName(@NonNull Context context) {
        // Returns null when the setting is absent, which getDeviceName turns into "unknown".
        return Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
    }

    @SuppressLint("PrivateApi")
    @Nullable
    public static String getMiuiDeviceName(@NonNull Context context) {
        String myDeviceName = null;
        try {
            // The reflected class is looked up once and kept in a static field; the method lookup
            // still runs on every call.
            if (miuiSettingsClass == null) {
                miuiSettingsClass = Class.forName("android.provider.MiuiSettings$System");

            }
            // Any failure here, such as a missing class or method or a non-String result, is
            // logged and leaves the result null.
            myDeviceName = (String) miuiSettingsClass.getMethod("getDeviceName", Context.class).invoke(miuiSettingsClass, context);
        } catch (Exception ex) {
            Logger.warn(TAG, "getMiPhoneName: " + ex.getMessage());
        }
        return myDeviceName;
    }

    @Nullable
    public static String getDeviceNameFromProvider(@NonNull Context context) {
        String myDeviceName = null;
        Uri uri = Uri.parse(DEVICE_INFO_URI);
        // query can return null, in which case there is no cursor to close and null is returned.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        // Only the first row is read; an empty cursor or a missing device_name column leaves the
        // result null.
        if (cursor.moveToFirst()) {
            int colIndex = cursor.getColumnIndex("device_name");
            if (colIndex >= 0) {
                myDeviceName = cursor.getString(colIndex);
            }
        }
        cursor.close();
        return myDeviceName;
    }

    public static final String DK_DEVICE_NAME_KEY = "dk_device_name";
    public static final String DEVICE_NAME_KEY = "device_name";

    @Nullable
    public static String getRegionDeviceName(@NonNull Context context) {
        String myDeviceName;
        // NameChangeObserver watches the same key for type 3 devices, chosen by the same
        // IS_OVERSEAS test.
        if (IS_OVERSEAS) {
            myDeviceName = Settings.Global.getString(context.getContentResolver(), DEVICE_NAME_KEY);
        } else {
            myDeviceName = Settings.System.getString(context.getContentResolver(), DK_DEVICE_NAME_KEY);
        }
        return myDeviceName;
    }

    public static boolean computeIsOverseas() {
        String overseas = SystemProperties2.get("ro.mitv.product.overseas");
        String region = SystemProperties2.get("ro.boot.region");
        // An explicit "true" or "false" overseas property decides first; otherwise the boot region
        // decides, e.g. region "cn" or "" gives false and region "de" gives true.
        if (TextUtils.equals(overseas, "true")) {
            return true;
        } else if (TextUtils.equals(overseas, "false")) {
            return false;
        } else return !TextUtils.equals("", region) && !TextUtils.equals("cn", region);
    }

    /**
     * Returns 0 whatever the context; DeviceModule stores it as fallbackType.
     */
    public static int defaultDeviceType(@NonNull Context context) {
        return 0;
    }
}
