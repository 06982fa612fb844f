/*
 * Enumerates device kinds whose numeric type is the declaration ordinal, so NONE is 0 and OTHER_PC
 * is 21, the same numbers as the DeviceTypes constants. Lookups go by number through
 * TypedEnum.findByType, or by constant name with a fallback to NONE.
 */
package com.xiaomi.continuity.weltara;

import androidx.annotation.NonNull;

public enum DeviceType implements TypedEnum {
    NONE,
    PHONE,
    PAD,
    TV,
    PC,
    SOUND,
    VELA_WEAR,
    VELA_SOUND,
    MI_AUTOMOTIVE,
    ROUTER,
    CAMERA,
    IPHONE,
    IPAD,
    IMAC,
    MACBOOK,
    MAC_STUDIO,
    MAC_MINI,
    MAC_PRO,
    GLASSES,
    WATCH,
    NAS,
    OTHER_PC;

    /**
     * Builds a new array on each call, in declaration order, so a caller may change it without
     * affecting other callers.
     */
    public static DeviceType[] getAll() {
        return new DeviceType[] {
                NONE,
                PHONE,
                PAD,
                TV,
                PC,
                SOUND,
                VELA_WEAR,
                VELA_SOUND,
                MI_AUTOMOTIVE,
                ROUTER,
                CAMERA,
                IPHONE,
                IPAD,
                IMAC,
                MACBOOK,
                MAC_STUDIO,
                MAC_MINI,
                MAC_PRO,
                GLASSES,
                WATCH,
                NAS,
                OTHER_PC
        };
    }

    @NonNull
    public static DeviceType fromType(int type) {
        // Passes every constant, in declaration order, to TypedEnum.findByType; each constant's
        // type is its ordinal.
        return TypedEnum.findByType(values(), type);
    }

    public static DeviceType fromName(String name) {
        try {
            // Matching is exact and case-sensitive on the constant name, so "TV" yields TV while
            // "tv" raises IllegalArgumentException and ends as NONE.
            return Enum.valueOf(DeviceType.class, name);
        } catch (IllegalArgumentException e) {
            //ignore
        }
        return NONE;
    }

    @Override
    public int getType() {
        // Inserting or reordering constants shifts these numbers and breaks the match with the
        // DeviceTypes codes and with any stored values.
        return ordinal();
    }
}
