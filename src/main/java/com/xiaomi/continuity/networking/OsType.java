/*
 * Enumerates operating-system kinds whose integer code is the ordinal, from 0 (OsTypeUnknown) to 5
 * (OsTypeDarwin).
 */
package com.xiaomi.continuity.networking;

public enum OsType {
    OsTypeUnknown,
    OsTypeAndroid,
    OsTypeLinux,
    OsTypeWindows,
    OsTypeVela,
    OsTypeDarwin;

    public static OsType[] allValues() {
        return new OsType[]{
                OsTypeUnknown,
                OsTypeAndroid,
                OsTypeLinux,
                OsTypeWindows,
                OsTypeVela,
                OsTypeDarwin
        };
    }

    /**
     * Codes at or beyond the number of constants fall back to OsTypeUnknown: 4 gives OsTypeVela,
     * while 6 or 100 give OsTypeUnknown.
     */
    public static OsType fromInt(int value) {
        if (value >= OsType.values().length) {
            return OsTypeUnknown;
        }

        return OsType.values()[value];
    }

    public int getValue() {
        return this.ordinal();
    }
}
