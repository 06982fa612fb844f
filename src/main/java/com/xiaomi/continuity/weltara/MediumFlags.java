/*
 * Defines single-bit int flags and stateless static helpers that combine, clear, test, split and
 * name them. orFlags folds its varargs into one mask with bitwise OR, and addFlags and removeFlags
 * build on it to set or clear bits in an existing mask. splitFlags breaks a mask into its set
 * single bits in ascending order. typesToString maps each of those bits through typeName into a
 * bracketed, comma-separated list, and toFlagsString chains the two. No state is shared, so calls
 * may come in any order.
 */
package com.xiaomi.continuity.weltara;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public final class MediumFlags {
    /**
     * 131071 is 2^17 − 1, so it covers bits 0 to 16, that is, the values 1 up to 65536.
     */
    public static final int ALL_MASK = 131071;
    /**
     * 17 combines FLAG_DISC_MEDIUMS (16) and FLAG_DEVICE_NAME (1).
     */
    public static final int DEFAULT_MASK = 17;
    public static final int FLAG_ACCOUNT = 2;
    public static final int FLAG_AUTO_SCAN_FOUND_AGAIN = 65536;
    public static final int FLAG_BLE_SWITCH = 16384;
    public static final int FLAG_CONNECT_MEDIUMS = 32;
    public static final int FLAG_DEVICE_NAME = 1;
    public static final int FLAG_DISC_MEDIUMS = 16;
    public static final int FLAG_GROUP = 4;
    public static final int FLAG_LINK_ADDRESS_MEDIUMS = 1024;
    public static final int FLAG_LYRA_SWITCH = 32768;
    public static final int FLAG_NONE = 0;
    public static final int FLAG_NO_GROUP = 8;
    public static final int FLAG_POSITION_RANGE_GEAR = 2048;
    public static final int FLAG_RT_BLE = 128;
    public static final int FLAG_RT_MDNS = 64;
    public static final int FLAG_RT_WIFI_AWARE = 131072;
    public static final int FLAG_SCREEN_STATE = 512;
    public static final int FLAG_WIFI_CAPABILITIES = 256;
    public static final int FLAG_WIFI_CONNECT_STATUS = 8192;
    public static final int FLAG_WIFI_SWITCH = 4096;

    /**
     * Source retention drops the annotation at compile time, so it only marks int parameters and
     * returns as carrying these flags.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MediumFlagsDef {
    }

    /**
     * Returns 0 for null or no arguments; a repeated flag changes nothing because OR is
     * idempotent.
     */
    public static int orFlags(int... flags) {
        if (flags == null || flags.length == 0) {
            return 0;
        }
        int orValue = 0;
        for (int flag : flags) {
            orValue |= flag;
        }
        return orValue;
    }

    public static int addFlags(int currentFlags, int... flags) {
        return currentFlags | orFlags(flags);
    }

    /**
     * Clears every bit present in any of the given flags and keeps the rest; for example
     * removeFlags(17, 16) gives 1, and removing a bit that is not set leaves the value unchanged.
     */
    public static int removeFlags(int currentFlags, int... flags) {
        return (~orFlags(flags)) & currentFlags;
    }

    /**
     * True when any bit of flag is set, so a multi-bit flag matches on partial overlap, and a flag
     * of 0 never matches.
     */
    public static boolean hasFlag(int flagsSet, int flag) {
        return (flagsSet & flag) != 0;
    }

    /**
     * Each value goes through typeName, so an unknown or combined value throws
     * IllegalArgumentException; for {1, 16} the result is [DEVICE-NAME,DISC_MEDIUMS].
     */
    @NonNull
    public static String typesToString(@Nullable @MediumFlagsDef int[] flags) {
        if (flags == null || flags.length == 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        for (int type : flags) {
            stringBuilder.append(typeName(type));
            stringBuilder.append(",");
        }
        // The array is non-empty here, so there is always a trailing comma to drop before the
        // closing bracket.
        stringBuilder.setLength(stringBuilder.length() - 1);
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @NonNull
    public static @MediumFlagsDef int[] splitFlags(@MediumFlagsDef int typeSet) {
        ArrayList<Integer> flags = new ArrayList<>();
        // Walks bits 0 to 16 in ascending order, so the result is sorted and bits above 16 are
        // never examined.
        for (int i = 0; i < 17; i++) {
            int single = 1 << i;
            // Once the bit exceeds typeSet, no higher bit can be set, so the loop stops; a zero or
            // negative typeSet stops at the first bit and yields an empty array.
            if (single > typeSet) {
                break;
            }
            // For 17 this adds 1 at bit 0 and 16 at bit 4, then stops at 32.
            if ((single & typeSet) == single) {
                flags.add(single);
            }
        }
        if (flags.isEmpty()) {
            return new int[0];
        }
        return flags.stream().mapToInt(item -> item).toArray();
    }

    /**
     * A mask of 0 gives an empty string, because splitFlags returns an empty array.
     */
    @NonNull
    public static String toFlagsString(@MediumFlagsDef int typeSet) {
        return typesToString(splitFlags(typeSet));
    }

    @NonNull
    public static String typeName(@MediumFlagsDef int type) {
        // Rejects any value with a bit outside ALL_MASK before the switch is reached.
        if ((type & ALL_MASK) != type) {
            throw new IllegalArgumentException("invalid type");
        }
        switch (type) {
            case FLAG_DEVICE_NAME:
                return "DEVICE-NAME";
            case FLAG_ACCOUNT:
                return "ACCOUNT";
            case FLAG_GROUP:
                return "GROUP";
            case FLAG_NO_GROUP:
                return "NO-GROUP";
            case FLAG_DISC_MEDIUMS:
                return "DISC_MEDIUMS";
            case FLAG_CONNECT_MEDIUMS:
                return "CONNECT_MEDIUMS";
            case FLAG_RT_MDNS:
                return "RT-MDNS";
            case FLAG_RT_BLE:
                return "RT-BLE";
            case FLAG_WIFI_CAPABILITIES:
                return "WIFI_CAPABILITIES";
            case FLAG_SCREEN_STATE:
                return "SCREEN_STATE";
            case FLAG_LINK_ADDRESS_MEDIUMS:
                return "LINK_ADDRESS_MEDIUMS";
            case FLAG_POSITION_RANGE_GEAR:
                return "POSITION_RANGE_GEAR";
            case FLAG_WIFI_SWITCH:
                return "WIFI_SWITCH";
            case FLAG_WIFI_CONNECT_STATUS:
                return "WIFI_CONNECT_STATUS";
            case FLAG_BLE_SWITCH:
                return "BLE_SWITCH";
            case FLAG_LYRA_SWITCH:
                return "LYRA_SWITCH";
            case FLAG_AUTO_SCAN_FOUND_AGAIN:
                return "AUTO_SCAN_FOUND_AGAIN";
            case FLAG_RT_WIFI_AWARE:
                return "RT-WIFI-AWARE";
            // Zero and values with more than one bit set, such as 3, pass the mask check but land
            // here and throw.
            default:
                throw new IllegalArgumentException("invalid type");
        }
    }

}
