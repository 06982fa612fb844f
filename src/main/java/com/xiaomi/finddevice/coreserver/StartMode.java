/*
 * Marks a type with a start mode that can be read by reflection at runtime; the mode is NORMAL
 * unless SIMPLE is given.
 */
package com.xiaomi.finddevice.coreserver;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface StartMode {

    enum ModeType {
        NORMAL,
        SIMPLE
    }

    ModeType value() default ModeType.NORMAL;
}
