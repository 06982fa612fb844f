/*
 * Two status constants, 0 and 1; the annotation is dropped after compilation.
 */
package messagecenter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface StatusFlags {
    int STATUS_NONE = 0;
    int STATUS_ACTIVE = 1;
}
