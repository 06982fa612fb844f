// Stand-in for the miuix UI library class miuix.slidingwidget.widget.SlidingButton, built on android.widget.Switch: an on/off switch.
package miuix.slidingwidget.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SlidingButton extends android.widget.Switch {

    public SlidingButton(Context context) {
        super(context);
    }

    public SlidingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
