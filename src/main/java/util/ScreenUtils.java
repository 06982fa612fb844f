package util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen measures: density-independent pixels to pixels, and whether the screen is a large one.
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    /** Pixels for the given dp in the context's display density, rounded to the nearest pixel. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** A screen at least 600dp wide on its shorter side (tablets, unfolded foldables). */
    public static boolean isLargeScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** A tablet: the screen's size class is large or bigger. */
    public static boolean isPadDevice(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
