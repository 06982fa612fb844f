package com.xiaomi.aivsbluetoothsdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a model class as the content of a vendor command: value is the custom opcode, vendor
 * the vendor it belongs to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface VendorCommand {
    int value();

    int vendor();
}
