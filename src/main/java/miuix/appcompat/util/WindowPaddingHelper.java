/*
 * Holds two unrelated static helpers. One maps a padding mode to an extra horizontal window
 * padding in pixels. The other caps the text size of a search input found under a view.
 */
package miuix.appcompat.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import appcompat.R;

public class WindowPaddingHelper {
    public static final int MODE_NONE = 0;
    public static final int MODE_SMALL = 1;
    public static final int MODE_LARGE = 2;
    public static final int MODE_HUGE = 3;
    public static final int SIZE_LEVEL_16 = 16;
    public static final int SIZE_LEVEL_27 = 27;

    /**
     * Only the three nonzero modes read a dimension. MODE_NONE and any unknown value both return
     * 0, so use isValidMode to tell them apart.
     */
    public static int getWindowExtraPadding(Context context, int mode) {
        int result = 0;
        switch (mode) {
            case MODE_SMALL:
                result = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_window_extra_padding_horizontal_small);
                break;
            case MODE_LARGE:
                result = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_window_extra_padding_horizontal_large);
                break;
            case MODE_HUGE:
                result = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_window_extra_padding_horizontal_huge);
                break;
            case MODE_NONE:
                result = 0;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Accepts exactly the inclusive range 0 to 3.
     */
    public static boolean isValidMode(int mode) {
        return mode >= MODE_NONE && mode <= MODE_HUGE;
    }

    public static void limitSearchTextSize(Resources res, View view, int maxSizeLevel) {
        if (view == null || res == null) {
            return;
        }

        TextView searchEditText = view.findViewById(android.R.id.input);
        if (searchEditText == null) {
            return;
        }

        // The dimension comes back in pixels and is divided by density to get a dp value, for
        // example 48 px at density 3 gives 16.
        float edittextSizeSP = res.getDimensionPixelSize(R.dimen.miuix_appcompat_search_edit_text_size);
        float density = res.getDisplayMetrics().density;
        float edittextSzieDensity = edittextSizeSP / density;
        float textSizeLevel = searchEditText.getTextSize() / density;

        // The size shrinks only when both the current size and the resource size exceed the cap.
        // For example, with a cap of 16, current 54 px and resource 51 px at density 3 give 18 and
        // 17, so the text becomes 16.
        if (!(textSizeLevel > maxSizeLevel && edittextSzieDensity > maxSizeLevel)) {
            return;
        }

        // Set in dip units, so the result is maxSizeLevel times density in pixels and the user
        // font scale is not applied.
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, maxSizeLevel);
    }
}
