/*
 * Treats each transport medium as one bit in an int, so a set of media is a bitwise OR; the
 * helpers merge, remove, test, split and name those bits. Only the low 21 bits are valid, which
 * MEDIUM_ALL_MASK captures and typeName enforces, and describe runs split, then typesToString,
 * which calls typeName for each bit. normalizeLan instead folds several LAN-like single media into
 * WIFI_LAN.
 */
package com.xiaomi.continuity.weltara;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public final class MediumType2 {
    public static final int NONE               = 0;
    public static final int BLUETOOTH          = 1 << 0;
    public static final int BLE                = 1 << 1;
    public static final int MDNS               = 1 << 2;
    public static final int NFC                = 1 << 3;
    public static final int UWB                = 1 << 4;
    public static final int WIFI_P2P           = 1 << 5;
    public static final int WIFI_HOTSPOT       = 1 << 6;
    public static final int WIFI_LAN           = 1 << 7;
    public static final int WIFI_LAN_1         = 1 << 8;
    public static final int WIFI_LAN_2         = 1 << 9;
    public static final int ULTRA_SOUND        = 1 << 10;
    public static final int OUT_OF_BAND        = 1 << 11;
    public static final int WIFI_AWARE         = 1 << 12;
    public static final int ETHERNET           = 1 << 13;
    public static final int WIFI_WLAN_ON_P2P   = 1 << 14;
    public static final int WIFI_HOTSPOT2      = 1 << 15;
    /**
     * Bits 16 to 19 have no case in typeName, so naming or describing a value that holds any of
     * them throws.
     */
    public static final int FLAG_65536         = 1 << 16;
    public static final int FLAG_131072        = 1 << 17;
    public static final int FLAG_262144        = 1 << 18;
    public static final int FLAG_524288        = 1 << 19;
    public static final int WIFI_WLAN_ON_WIFI_AWARE = 1 << 20;

    /**
     * Must equal the highest used bit position plus one, since both split and MEDIUM_ALL_MASK
     * depend on it.
     */
    public static final int MEDIUM_TYPE_COUNT = 21; // 从右往左数第21位表示 WIFI_WLAN_ON_WIFI_AWARE
    /**
     * Shift binds looser than subtraction, so this is 0xFFFFFFFF >>> 11, leaving the low 21 bits
     * set (0x1FFFFF).
     */
    public static final int MEDIUM_ALL_MASK = 0xFFFFFFFF >>> Integer.SIZE - MEDIUM_TYPE_COUNT;
    public static final int MEDIUM_ALL = MEDIUM_ALL_MASK;

    /**
     * Matches only single values: normalizeLan(ETHERNET) returns WIFI_LAN (128), while a
     * combination such as WIFI_LAN | ETHERNET matches no case and comes back unchanged.
     */
    public static int normalizeLan(int t) {
        switch (t) {
            case WIFI_HOTSPOT:
            case WIFI_LAN:
            case WIFI_LAN_1:
            case WIFI_LAN_2:
            case ETHERNET:
            case WIFI_WLAN_ON_P2P:
            case WIFI_HOTSPOT2:
            case WIFI_WLAN_ON_WIFI_AWARE:
                return WIFI_LAN;
            default:
                break;
        }
        return t;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MediumTypeDef {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface MediumSourceDef {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface MediumFlagDef {}

    public static boolean hasType(@MediumFlagDef int t, @MediumFlagDef int c) {
        // True when the two share any bit, for example hasType(BLE | MDNS, MDNS); with c as NONE
        // it is always false.
        return (t & c) != 0;
    }

    public static int merge(@MediumTypeDef int t, @MediumTypeDef int... more) {
        // With no extra arguments orAll gives NONE, so merge returns t as it is.
        return t | orAll(more);
    }

    public static int remove(@MediumTypeDef int t, @MediumTypeDef int... more) {
        // Clears every bit named in more, so remove(BLE | MDNS, MDNS) leaves BLE (2); bits not set
        // in t stay clear.
        return t & ~orAll(more);
    }

    @NonNull
    @MediumSourceDef
    public static int[] split(@MediumTypeDef int types) {
        List<Integer> list = new ArrayList<>();
        // Scans from the lowest bit; for types 5 it keeps 1 at m 0, skips 2, keeps 4, then stops
        // at mask 8 because 8 exceeds 5.
        for (int m = 0; m < MEDIUM_TYPE_COUNT; m++) {
            int mask = 1 << m;
            // Stopping early holds because no higher bit can be set once mask exceeds types; a
            // negative types stops at once and collects nothing.
            if (mask > types) {
                break;
            }
            // collect each bit that is set in types
            if ((mask & types) == mask) {
                list.add(mask);
            }
        }

        // Zero, negative values and values with only bits from 21 up yield no bits, and this
        // throws instead of returning an empty array.
        if (list.isEmpty()) {
            throw new IllegalArgumentException("invalid types, unmerge failed");
        }

        return list.stream().mapToInt(MediumType2::unbox).toArray();
    }

    /**
     * Lets the stream map each boxed Integer to an int through auto-unboxing.
     */
    public static int unbox(Integer value) {
        // 拆箱使用，避免装箱。
        return value;
    }

    @MediumTypeDef
    public static int orAll(@MediumTypeDef int... types) {
        int t = NONE;
        // A null or empty varargs array yields NONE, so merge and remove treat absent extras as no
        // change.
        if (types == null || types.length == 0) {
            return t;
        }
        for (int type : types) {
            t |= type;
        }

        return t;
    }

    @NonNull
    public static String describe(int types) {
        // Throws for any value that split or typeName rejects, such as 0; describe(5) gives
        // "[BLUETOOTH,MDNS]".
        return typesToString(split(types));
    }

    @NonNull
    public static String typesToString(@Nullable @MediumSourceDef int[] types) {
        if (types == null || types.length == 0) {
            return "";
        }

        StringBuilder b = new StringBuilder();
        b.append("[");
        for (int t : types) {
            b.append(typeName(t));
            b.append(",");
        }

        // Drops the comma after the last name; this holds because at least one name was appended
        // once the empty case has returned.
        b.setLength(b.length() - 1);
        b.append("]");
        return b.toString();
    }

    @NonNull
    public static String typeName(@MediumSourceDef int type) {
        // Rejects any bit outside the low 21; a value inside the mask still throws below unless it
        // is exactly one named bit, so typeName(3) fails.
        if ((MEDIUM_ALL_MASK & type) != type) {
            throw new IllegalArgumentException("invalid type");
        }

        switch (type) {
            case BLUETOOTH:
                return "BLUETOOTH";
            case BLE:
                return "BLE";
            case MDNS:
                return "MDNS";
            case NFC:
                return "NFC";
            case UWB:
                return "UWB";
            case WIFI_P2P:
                return "WIFI_P2P";
            case WIFI_HOTSPOT:
                return "WIFI_HOTSPOT";
            case WIFI_LAN:
                return "WIFI_LAN";
            case WIFI_LAN_1:
                return "WIFI_LAN_1";
            case WIFI_LAN_2:
                return "WIFI_LAN_2";
            case ULTRA_SOUND:
                return "ULTRA_SOUND";
            case OUT_OF_BAND:
                return "OUT_OF_BAND";
            case WIFI_AWARE:
                return "WIFI_AWARE";
            case ETHERNET:
                return "ETHERNET";
            case WIFI_WLAN_ON_P2P:
                return "WIFI_WLAN_ON_P2P";
            case WIFI_HOTSPOT2:
                return "WIFI_HOTSPOT2";
            case WIFI_WLAN_ON_WIFI_AWARE:
                return "WIFI_WLAN_ON_WIFI_AWARE";
            default:
                break;
        }

        throw new IllegalArgumentException("invalid type");
    }
}
