package com.xiaomi.continuity.weltara;

import androidx.annotation.NonNull;

/**
 * An enum with a numeric wire type. Lookups return the constant whose type matches; an unknown
 * type gives the first constant (NONE, Unknown or Normal in these enums), so they never return
 * null.
 */
public interface TypedEnum {

    int getType();

    @NonNull
    static <T extends TypedEnum> T findByType(@NonNull T[] values, int type) {
        for (T value : values) {
            if (value.getType() == type) {
                return value;
            }
        }
        return values[0];
    }

    @NonNull
    static <T extends TypedEnum> T find(@NonNull T[] values, int type) {
        return findByType(values, type);
    }
}
