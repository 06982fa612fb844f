/*
 * Maps a device-type code to one of nine GROUP_ constants with a single switch in getGroup.
 * Callers pass a DeviceTypes code and get a family value back, and nothing is kept between calls.
 */
package com.xiaomi.continuity.weltara;

/**
 * Groups the DeviceTypes codes into device families (phone, pad, tv, pc, audio, wearable, car,
 * home equipment). Codes outside the table give GROUP_NONE.
 */
public final class DeviceGroups {
    /**
     * GROUP_NONE is 0, so a zero-initialised field and an unlisted type both read as no group; the
     * real families run from 1 to 8.
     */
    public static final int GROUP_NONE = 0;
    public static final int GROUP_PHONE = 1;
    public static final int GROUP_PAD = 2;
    public static final int GROUP_TV = 3;
    public static final int GROUP_PC = 4;
    public static final int GROUP_SOUND = 5;
    public static final int GROUP_WEAR = 6;
    public static final int GROUP_CAR = 7;
    public static final int GROUP_HOME = 8;

    private DeviceGroups() {
    }

    /**
     * Several case labels fall through to one return, so adding a type to a family means adding a
     * label above that family's return. For example, TYPE_IMAC falls through the PC labels and
     * yields GROUP_PC (4). Each DeviceTypes label must be a distinct compile-time constant, or the
     * switch will not compile.
     */
    public static int getGroup(int deviceType) {
        switch (deviceType) {
            case DeviceTypes.TYPE_PHONE:
            case DeviceTypes.TYPE_IPHONE:
                return GROUP_PHONE;
            case DeviceTypes.TYPE_PAD:
            case DeviceTypes.TYPE_IPAD:
                return GROUP_PAD;
            case DeviceTypes.TYPE_TV:
                return GROUP_TV;
            case DeviceTypes.TYPE_PC:
            case DeviceTypes.TYPE_IMAC:
            case DeviceTypes.TYPE_MACBOOK:
            case DeviceTypes.TYPE_MAC_STUDIO:
            case DeviceTypes.TYPE_MAC_MINI:
            case DeviceTypes.TYPE_MAC_PRO:
            case DeviceTypes.TYPE_OTHER_PC:
                return GROUP_PC;
            case DeviceTypes.TYPE_SOUND:
            case DeviceTypes.TYPE_VELA_SOUND:
                return GROUP_SOUND;
            case DeviceTypes.TYPE_VELA_WEAR:
            case DeviceTypes.TYPE_GLASSES:
            case DeviceTypes.TYPE_WATCH:
            case DeviceTypes.TYPE_MIWEAR_BLE_BAND:
            case DeviceTypes.TYPE_MIWEAR_BLE_WATCH:
            case DeviceTypes.TYPE_MIWEAR_DUAL_BAND:
            case DeviceTypes.TYPE_MIWEAR_DUAL_WATCH:
                return GROUP_WEAR;
            case DeviceTypes.TYPE_MI_AUTOMOTIVE:
                return GROUP_CAR;
            case DeviceTypes.TYPE_ROUTER:
            case DeviceTypes.TYPE_CAMERA:
            case DeviceTypes.TYPE_NAS:
                return GROUP_HOME;
            // Any code not listed, including negative values, returns GROUP_NONE rather than
            // throwing.
            default:
                return GROUP_NONE;
        }
    }
}
