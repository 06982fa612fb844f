/*
 * Declares two source-retained single-bit flag constants, 1 and 2, which can be combined as a
 * bitmask.
 */
package messagecenter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SupportFlags {
    /**
     * 1<<0
     */
    int FLAG_FIRST = 1;
    /**
     * 1<<1
     */
    int FLAG_SECOND = 1 << 1;
}
