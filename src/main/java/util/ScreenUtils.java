package util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.WindowManager;
import android.util.TypedValue;

/**
 * Screen measures for the sheets: dp to pixels, and whether this screen has a navigation bar whose
 * mode is worth watching.
 */
public class ScreenUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** The same for a known display density (pixels per dp). */
    public static int dpToPx(float density, float dp) {
        return Math.round(dp * density);
    }

    /**
     * The navigation mode (buttons or gestures) matters only where the system shows a navigation
     * bar.
     */
    public static boolean shouldCheckNavBar(Context context) {
        Resources system = Resources.getSystem();
        int id = system.getIdentifier("config_showNavigationBar", "bool", "android");
        return id != 0 && system.getBoolean(id);
    }

    /** A screen at least 600dp wide on its shorter side (tablets, unfolded foldables). */
    public static boolean isLargeScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** A tablet: the screen's size class is large or bigger. */
    public static boolean isPadDevice(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The full size of the screen in pixels (the display's real size, system bars included). */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        return size;
    }
}
