// Small working replacement for the UI library's drawable wrapper (drawable.DrawableWrapper, outside
// code): android's DrawableWrapper, optionally starting with the wrapped drawable in a given state.
package drawable;

import android.graphics.drawable.Drawable;

public class DrawableWrapper extends android.graphics.drawable.DrawableWrapper {

    public DrawableWrapper(Drawable drawable) {
        super(drawable);
    }

    public DrawableWrapper(Drawable drawable, int[] stateSet) {
        super(drawable);
        if (drawable != null && stateSet != null) {
            drawable.setState(stateSet);
        }
    }
}
