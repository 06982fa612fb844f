// Small working replacement for the screen helper screen.ScreenUtils (outside code, not in the
// tree): answers from the context's current configuration.
package screen;

import android.content.Context;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
