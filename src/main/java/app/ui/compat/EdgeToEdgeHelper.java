package app.ui.compat;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

/**
 * Answers about how a page is drawn: whether the context is in night mode, which dims modal
 * backgrounds more, and whether a view is laid out right to left.
 */
public class EdgeToEdgeHelper {

    public static boolean isNightMode(Context context) {
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return uiMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isRtl(View view) {
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
