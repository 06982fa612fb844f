/*
 * Converts integer device-type codes to lowercase string names and back, and sorts codes into
 * Apple families. NAMES is the one table that both fromName and getName read. getGroup passes
 * grouping on to DeviceGroups.
 */
package com.xiaomi.continuity.weltara;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class DeviceTypes {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_PAD = 2;
    public static final int TYPE_TV = 3;
    public static final int TYPE_PC = 4;
    public static final int TYPE_SOUND = 5;
    public static final int TYPE_VELA_WEAR = 6;
    public static final int TYPE_VELA_SOUND = 7;
    public static final int TYPE_MI_AUTOMOTIVE = 8;
    public static final int TYPE_ROUTER = 9;
    public static final int TYPE_CAMERA = 10;
    public static final int TYPE_IPHONE = 11;
    public static final int TYPE_IPAD = 12;
    public static final int TYPE_IMAC = 13;
    public static final int TYPE_MACBOOK = 14;
    public static final int TYPE_MAC_STUDIO = 15;
    public static final int TYPE_MAC_MINI = 16;
    public static final int TYPE_MAC_PRO = 17;
    public static final int TYPE_GLASSES = 18;
    public static final int TYPE_WATCH = 19;
    public static final int TYPE_NAS = 20;
    public static final int TYPE_OTHER_PC = 21;
    public static final int TYPE_MIWEAR_BLE_BAND = 16777217;
    public static final int TYPE_MIWEAR_BLE_WATCH = 16777218;
    public static final int TYPE_MIWEAR_DUAL_BAND = 16777219;
    public static final int TYPE_MIWEAR_DUAL_WATCH = 16777220;

    /**
     * Both lookups depend on this table. A new type code needs a put here, or fromName never
     * returns it and getName reports "unknown". Every value is distinct, so HashMap iteration
     * order cannot change which key fromName finds.
     */
    public static final Map<Integer, String> NAMES = new HashMap<Integer, String>() {{
        put(TYPE_NONE, "none");
        put(TYPE_PHONE, "phone");
        put(TYPE_PAD, "pad");
        put(TYPE_TV, "tv");
        put(TYPE_PC, "pc");
        put(TYPE_SOUND, "sound");
        put(TYPE_VELA_WEAR, "vela_wear");
        put(TYPE_VELA_SOUND, "vela_sound");
        put(TYPE_MI_AUTOMOTIVE, "mi_automotive");
        put(TYPE_ROUTER, "router");
        put(TYPE_CAMERA, "camera");
        put(TYPE_IPHONE, "iphone");
        put(TYPE_IPAD, "ipad");
        put(TYPE_IMAC, "imac");
        put(TYPE_MACBOOK, "macbook");
        put(TYPE_MAC_STUDIO, "mac_studio");
        put(TYPE_MAC_MINI, "mac_mini");
        put(TYPE_MAC_PRO, "mac_pro");
        put(TYPE_GLASSES, "glasses");
        put(TYPE_WATCH, "watch");
        put(TYPE_NAS, "nas");
        put(TYPE_OTHER_PC, "other_pc");
        put(TYPE_MIWEAR_BLE_BAND, "miwear_ble_band");
        put(TYPE_MIWEAR_BLE_WATCH, "miwear_ble_watch");
        put(TYPE_MIWEAR_DUAL_BAND, "miwear_dual_band");
        put(TYPE_MIWEAR_DUAL_WATCH, "miwear_dual_watch");
    }};

    /**
     * SOURCE retention drops the annotation at compile time. It lists no allowed values, so any
     * int still compiles where it is applied.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceTypeDef {
    }

    /**
     * Returns true only for the five Mac codes 13 to 17. iPhone and iPad are checked separately in
     * isIphoneOrIpad.
     */
    public static boolean isMacFamily(@DeviceTypeDef int deviceType) {
        if (deviceType == DeviceTypes.TYPE_IMAC || deviceType == DeviceTypes.TYPE_MACBOOK
                || deviceType == DeviceTypes.TYPE_MAC_STUDIO || deviceType == DeviceTypes.TYPE_MAC_MINI ||
                deviceType == DeviceTypes.TYPE_MAC_PRO) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isIphoneOrIpad(@DeviceTypeDef int deviceType) {
        if (deviceType == DeviceTypes.TYPE_IPHONE || deviceType == DeviceTypes.TYPE_IPAD) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * For example, TYPE_IPAD (12) fails the Mac check, then matches in isIphoneOrIpad and gives
     * true.
     */
    public static boolean isApple(@DeviceTypeDef int deviceType) {
        return isMacFamily(deviceType) || isIphoneOrIpad(deviceType);
    }

    public static int getGroup(@DeviceTypeDef int deviceType) {
        return DeviceGroups.getGroup(deviceType);
    }

    /**
     * Matches names without regard to case, for example "MacBook" becomes "macbook" and returns
     * 14. Both null and an unmatched name return TYPE_NONE. That is also the result for "none", so
     * callers cannot tell these cases apart.
     */
    public static int fromName(@Nullable String name) {
        if (name == null) {
            return TYPE_NONE;
        }

        // Uses the root locale, so letters such as "I" lowercase to ASCII whatever the device
        // locale is.
        String lowerName = name.toLowerCase(Locale.ROOT);
        // Linear scan over the 26 entries. Because the values are unique, at most one entry can
        // match.
        for (Map.Entry<Integer, String> entry : NAMES.entrySet()) {
            if (lowerName.equals(entry.getValue())) {
                return entry.getKey();
            }
        }

        return TYPE_NONE;
    }

    @NonNull
    public static String getName(@DeviceTypeDef int deviceType) {
        // An unlisted code such as 22 yields "unknown". Passing "unknown" to fromName gives
        // TYPE_NONE, not the original code.
        String dt = NAMES.get(deviceType);
        return dt == null ? "unknown" : dt;
    }
}
