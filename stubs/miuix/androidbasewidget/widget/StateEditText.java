// Stand-in for the miuix UI library class miuix.androidbasewidget.widget.StateEditText, built on android.widget.EditText.
package miuix.androidbasewidget.widget;

import android.content.Context;
import android.util.AttributeSet;

public class StateEditText extends android.widget.EditText {

    public StateEditText(Context context) {
        super(context);
    }

    public StateEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
    }
}
