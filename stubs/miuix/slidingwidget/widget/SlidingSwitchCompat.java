// Stand-in for the miuix UI library class miuix.slidingwidget.widget.SlidingSwitchCompat, built on android.widget.Switch: an on/off switch.
package miuix.slidingwidget.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SlidingSwitchCompat extends android.widget.Switch {

    public SlidingSwitchCompat(Context context) {
        super(context);
    }

    public SlidingSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
