/*
 * Declares source-retained publish flag constants; each nonzero value is one bit, so they combine
 * with bitwise OR.
 */
package messagecenter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PublishFlags {
    int FLAG_DEFAULT = 0;
    int FLAG_PERSIST = 1 << 1;
    int FLAG_CACHE = 1 << 7;
    int FLAG_LARGE = 1 << 16;
    int FLAG_SHARED_MEMORY = 1 << 18;
}
