// Stand-in for the miuix UI library class miuix.springback.view.SpringBackLayout, built on android.widget.FrameLayout.
package miuix.springback.view;

import android.content.Context;
import android.util.AttributeSet;

public class SpringBackLayout extends android.widget.FrameLayout {

    public SpringBackLayout(Context context) {
        super(context);
    }

    public SpringBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
