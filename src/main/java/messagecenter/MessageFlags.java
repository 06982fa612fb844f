/*
 * Two single-bit flag values, 0x01 and 0x02, combinable by bitwise OR.
 */
package messagecenter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MessageFlags {
    int FLAG_FIRST = 0x01;
    int FLAG_SECOND = 0x2;
}
