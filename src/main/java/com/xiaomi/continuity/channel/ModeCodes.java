/*
 * Groups int mode constants under an annotation with source retention, which the compiler
 * discards.
 */
package com.xiaomi.continuity.channel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ModeCodes {

    int MODE_TWO = 2;
    int MODE_FOUR = 4;
    int MODE_ZERO = 0;
    int MODE_ONE = 1;
}
