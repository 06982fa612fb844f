/*
 * Two mode codes, primary 1 and secondary 2, in a source-retained annotation.
 */
package app.channel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ModeCode {
    int MODE_PRIMARY = 1;
    int MODE_SECONDARY = 2;
}
