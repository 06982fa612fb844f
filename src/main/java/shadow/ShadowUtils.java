package shadow;

import android.view.View;

/**
 * Casts a coloured drop shadow from a view through the platform's elevation shadows: the blur
 * radius and the vertical offset (both dp) set how high the view floats, the colour tints the
 * ambient and spot shadows; the light source, not the view, decides the sideways offset.
 */
public class ShadowUtils {

    public static void setShadow(View view, int color, float offsetX, float offsetY, float radius) {
        if (view == null) {
            return;
        }
        float density = view.getResources().getDisplayMetrics().density;
        view.setOutlineAmbientShadowColor(color);
        view.setOutlineSpotShadowColor(color);
        view.setElevation((radius + Math.abs(offsetY)) / 2f * density);
    }
}
