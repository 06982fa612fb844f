/*
 * Source-retention annotation whose three int constants name the modes none, one and two.
 */
package com.xiaomi.continuity.channel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ChannelModeDef {
    int MODE_NONE = 0;

    int MODE_ONE = 1;

    int MODE_TWO = 2;

}
