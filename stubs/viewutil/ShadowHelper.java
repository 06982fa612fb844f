// Stand-in for viewutil.ShadowHelper of the host's UI effects library (outside code): a soft coloured
// shadow under a view, drawn here with the framework's outline shadow (colour and elevation).
package viewutil;

import android.view.View;

public final class ShadowHelper {
    private ShadowHelper() {
    }

    /** offsetX/offsetY and radius are in dp; the radius becomes the view's elevation. */
    public static void applyShadow(View view, int color, int offsetX, int offsetY, int radius) {
        float density = view.getResources().getDisplayMetrics().density;
        view.setOutlineAmbientShadowColor(color);
        view.setOutlineSpotShadowColor(color);
        view.setElevation(radius * density / 2f);
        view.setTranslationZ(offsetY * density / 2f);
    }

    /** The same shadow with offsets and radius given as fractional dp (MapView's map buttons). */
    public static void applyShadow(View view, int color, int offsetX, float offsetY, float radius) {
        float density = view.getResources().getDisplayMetrics().density;
        view.setOutlineAmbientShadowColor(color);
        view.setOutlineSpotShadowColor(color);
        view.setElevation(radius * density / 2f);
        view.setTranslationZ(offsetY * density / 2f);
    }
}
