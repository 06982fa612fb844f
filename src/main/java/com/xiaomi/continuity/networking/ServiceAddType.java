/*
 * Enumerates three add types encoded as ordinals (0 unknown, 1 static, 2 dynamic). fromInt indexes
 * values() without a range check.
 */
package com.xiaomi.continuity.networking;

public enum ServiceAddType {
    ServiceAddTypeUnknown,
    ServiceAddTypeStatic,
    ServiceAddTypeDynamic;

    public static ServiceAddType[] allValues() {
        return new ServiceAddType[]{ServiceAddTypeUnknown, ServiceAddTypeStatic, ServiceAddTypeDynamic};
    }

    public static ServiceAddType fromInt(int value) {
        return ServiceAddType.values()[value];
    }

    public int getValue() {
        return this.ordinal();
    }
}
