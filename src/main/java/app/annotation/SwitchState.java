/*
 * Source-only int constants for a two-state switch: 1 means on and 0 means off.
 */
package app.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SwitchState {
    int ON = 1;
    int OFF  = 0;
}
