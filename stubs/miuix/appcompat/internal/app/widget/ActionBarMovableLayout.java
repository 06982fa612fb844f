// Stand-in for the miuix UI library class miuix.appcompat.internal.app.widget.ActionBarMovableLayout, built on android.widget.FrameLayout.
package miuix.appcompat.internal.app.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ActionBarMovableLayout extends android.widget.FrameLayout {

    public ActionBarMovableLayout(Context context) {
        super(context);
    }

    public ActionBarMovableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private miuix.appcompat.app.AbstractActionBar.OnScrollListener onScrollListener;

    public void setOnScrollListener(miuix.appcompat.app.AbstractActionBar.OnScrollListener listener) {
        onScrollListener = listener;
    }
}
