/*
 * Source-only annotation holding two sheet states: hidden is 0 and shown is 1.
 */
package bottomsheet2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SheetStateDef {
    public static final int STATE_HIDDEN = 0;
    public static final int STATE_SHOWN = 1;
}
