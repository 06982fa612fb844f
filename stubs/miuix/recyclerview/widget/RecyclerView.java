// Stand-in for the miuix UI library class miuix.recyclerview.widget.RecyclerView, built on androidx.recyclerview.widget.RecyclerView.
package miuix.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The library's spring overscroll; here it turns the platform overscroll effect on or off. */
    public void setSpringEnabled(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }
}
