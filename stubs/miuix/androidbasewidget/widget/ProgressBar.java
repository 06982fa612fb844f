// Stand-in for the miuix UI library class miuix.androidbasewidget.widget.ProgressBar, built on android.widget.ProgressBar.
package miuix.androidbasewidget.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ProgressBar extends android.widget.ProgressBar {

    public ProgressBar(Context context) {
        super(context);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
