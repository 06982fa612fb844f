/*
 * Six int constants, 0 through 5, held in an annotation type that is kept only in source and not
 * in class files.
 */
package com.xiaomi.continuity.channel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ChannelCode {
    int CODE_0 = 0;
    int CODE_1 = 1;
    int CODE_2 = 2;
    int CODE_3 = 3;
    int CODE_4 = 4;
    int CODE_5 = 5;
}
