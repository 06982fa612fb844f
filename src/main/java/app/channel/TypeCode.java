/*
 * Type codes whose hex value equals the number in the name, so 0x28 is 40 and 0x30 is 48.
 */
package app.channel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TypeCode {
    int TYPE_CODE_16 = 0x10;
    int TYPE_CODE_32 = 0x20;
    int TYPE_CODE_40 = 0x28;
    int TYPE_CODE_48 = 0x30;
}
