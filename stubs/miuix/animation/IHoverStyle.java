// Stand-in for the miuix UI library interface miuix.animation.IHoverStyle: pointer-hover feedback of
// a view.
package miuix.animation;

import android.view.View;

public interface IHoverStyle {

    enum HoverEffect {
        FLOATED_WRAPPED
    }

    IHoverStyle setEffect(HoverEffect effect);

    IHoverStyle setFeedbackRadius(float radius);

    void handleHoverOf(View view);

    void ignoreHoverOf(View view);
}
