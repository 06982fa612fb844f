package app.bluetooth;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

/**
 * The system navigation bar: whether it is in gesture mode, and its height.
 */
public class NavigationBarUtils {
    /** Settings.Secure.NAVIGATION_MODE: 0 three buttons, 1 two buttons, 2 gestures. */
    public static final String NAVIGATION_MODE = "navigation_mode";
    public static final int NAVIGATION_MODE_GESTURAL = 2;

    public static Boolean isGestureNavigationActive(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), NAVIGATION_MODE, 0) == NAVIGATION_MODE_GESTURAL;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }
}
