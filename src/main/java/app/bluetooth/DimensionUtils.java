/*
 * Converts lengths between dp, sp and pixels using the context's display metrics.
 */
package app.bluetooth;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DimensionUtils {
    public static float dpToPx(Context context, float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    public static float pxToDp(float pxValue, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Rounds to the nearest whole dp and returns it as a float: 100 px at density 3 gives
        // 33.33 + 0.5 = 33.83, which truncates to 33.
        return (int) ((pxValue / displayMetrics.density) + 0.5f);
    }

    public static float spToPx(float spValue, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // SP scaling applies the user's font size setting as well as screen density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, displayMetrics);
    }

}
