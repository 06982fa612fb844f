/*
 * Reads display-cutout insets from an Activity's root window insets, and reads the default display
 * width. The top inset is cached in a static field after the first non-zero read, while the side
 * width is read again on every call. Root insets exist only once the decor view is attached to a
 * window, so an early call takes the null branches and returns 0.
 */
package app.util4;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

public class DisplayUtils {
    public static final String TAG = "DisplayUtils";

    /**
     * 0 also means "not cached". A device with no top cutout, or a call made before insets exist,
     * therefore queries again on every call.
     */
    public static int cachedCutoutTop = 0;  // 只缓存top刘海的高度

    /**
     * 获取刘海的高度
     *
     * 支持: android 9.0以上
     */
    public static int getTopCutoutHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }

        // 已缓存则直接返回
        if (cachedCutoutTop != 0) {
            return cachedCutoutTop;
        }

        try {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                if (insets.getDisplayCutout() != null) {
                    DisplayCutout cutout = insets.getDisplayCutout();
                    // The value is in pixels. A zero inset is returned, but it leaves the cache
                    // looking empty.
                    cachedCutoutTop = cutout.getSafeInsetTop();  // 只取top
                    Log.i(TAG, "WindowInsets top is:" + cachedCutoutTop);
                    return cachedCutoutTop;
                } else {
                    Log.i(TAG, "DisplayCutout is null");
                }
            } else {
                Log.i(TAG, "windowInsets is null");
            }
        } catch (Exception e) {
            // Any exception is logged, and the method then falls through to return 0.
            Log.e(TAG, "error:" + e.toString());
        }

        return 0;
    }

    /**
     * 获取刘海C(凹槽)带来的屏幕单侧的宽度
     *
     * 支持: android 9.0以上
     */
    public static int getSideCutoutWidth(Activity activity) {
        if (activity == null) {
            return 0;
        }

        try {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                if (insets.getDisplayCutout() != null) {
                    DisplayCutout cutout = insets.getDisplayCutout();
                    // Takes the wider of the two side insets, so one value serves both edges. For
                    // example, left 0 and right 80 gives 80.
                    int width = Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
                    Log.i(TAG, "WindowInsets top is:" + cachedCutoutTop);
                    return width;
                } else {
                    Log.i(TAG, "DisplayCutout is null");
                }
            } else {
                Log.i(TAG, "windowInsets is null");
            }
        } catch (Exception e) {
            Log.e(TAG, "error:" + e.toString());
        }

        return 0;
    }

    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }

        // Width in pixels of the default display, as reported by Display.getWidth.
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return manager.getDefaultDisplay().getWidth();
    }

}
