package common;

import android.view.View;

/**
 * Stand-in for the OS vendor's view-effect calls (effect mode, level and shape of a blurred mask),
 * under the name the code gives them (TrustLocationActivity). The host draws no such effect, so
 * the view is left as it is.
 */
public class GuestCallback {
    public static void setEffectMode(View view, int mode) {
    }

    public static void setEffectLevel(View view, int level) {
    }

    public static void setEffectParams(View view, float[] params) {
    }
}
