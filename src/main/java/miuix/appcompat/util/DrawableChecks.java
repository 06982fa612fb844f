/*
 * Reports whether a drawable draws nothing: an EmptyDrawable, or a ColorDrawable whose color is
 * fully transparent; null and any other type give false.
 */
package miuix.appcompat.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import drawables.EmptyDrawable;

public class DrawableChecks {
    public static boolean isEmptyDrawable(Drawable drawable) {
        if (drawable instanceof EmptyDrawable) {
            return true;
        }
        if (drawable instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) drawable;
            // The match is exact against 0, so a color with zero alpha but nonzero RGB, such as
            // 0x00FFFFFF, does not count as empty.
            return colorDrawable.getColor() == Color.TRANSPARENT;
        }
        return false;
    }
}
