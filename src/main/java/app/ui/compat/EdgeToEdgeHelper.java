package app.ui.compat;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Answers about how a page is drawn: whether the context is in night mode, which dims modal
 * backgrounds more.
 */
public class EdgeToEdgeHelper {

    public static boolean isNightMode(Context context) {
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return uiMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
