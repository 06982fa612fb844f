// Plain stand-in for the system view blur effects (blur.ViewEffects, outside code the tree lacks):
// window-content blur is a vendor framework feature this host does not have, so the calls leave the
// view as it is.
package blur;

import android.view.View;

public final class ViewEffects {
    private ViewEffects() {
    }

    public static void setBlurLevel(View view, int level) {
    }

    public static void setBlurTint(View view, int color) {
    }

    public static void clearBlur(View view) {
    }
}
