/*
 * Source-only annotation holding three anchor positions, numbered 0 to 2 from top to bottom.
 */
package bottomsheet2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SheetAnchorDef {
    public static final int ANCHOR_BOTTOM = 2;
    public static final int ANCHOR_MIDDLE = 1;
    public static final int ANCHOR_TOP = 0;
}
