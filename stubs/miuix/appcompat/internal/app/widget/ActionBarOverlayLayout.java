// Stand-in for the miuix UI library class miuix.appcompat.internal.app.widget.ActionBarOverlayLayout, built on android.widget.FrameLayout.
package miuix.appcompat.internal.app.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ActionBarOverlayLayout extends android.widget.FrameLayout {

    public ActionBarOverlayLayout(Context context) {
        super(context);
    }

    public ActionBarOverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
