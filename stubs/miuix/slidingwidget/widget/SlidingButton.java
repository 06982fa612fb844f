// Stand-in for the miuix UI library class miuix.slidingwidget.widget.SlidingButton, built on androidx.appcompat.widget.SwitchCompat: an on/off switch.
package miuix.slidingwidget.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SlidingButton extends androidx.appcompat.widget.SwitchCompat {

    public SlidingButton(Context context) {
        super(context);
    }

    public SlidingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
