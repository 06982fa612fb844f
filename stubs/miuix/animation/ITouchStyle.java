// Stand-in for the miuix UI library interface miuix.animation.ITouchStyle: press feedback of a view.
package miuix.animation;

import android.view.View;

import miuix.animation.base.AnimConfig;

public interface ITouchStyle {

    ITouchStyle setTint(float a, float r, float g, float b);

    void handleTouchOf(View view, AnimConfig... configs);
}
