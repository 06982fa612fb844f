/*
 * Edits the caller's window layout params in place: one helper ORs in the not-touchable flag while
 * keeping existing flags, and the other lets layout extend into short-edge display cutouts.
 */
package app.telephony;

import android.view.WindowManager;

public class WindowFlagUtil {
    public static void addWindowFlag(WindowManager.LayoutParams params) {
        int flags = params.flags;
        flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.flags = flags;
    }

    public static void setCutoutShortEdges(WindowManager.LayoutParams params) {
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
