// Stand-in for the miuix UI library class miuix.androidbasewidget.widget.TextInputLayout, built on
// android.widget.LinearLayout: a vertical layout holding an edit text and the texts below it.
package miuix.androidbasewidget.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextInputLayout extends android.widget.LinearLayout {

    public TextInputLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Sets the text appearance, falling back to plain red text when the style cannot be applied. */
    public void setTextAppearanceCompatWithErrorFallback(TextView textView, int resId) {
        try {
            textView.setTextAppearance(resId);
        } catch (RuntimeException e) {
            textView.setTextColor(Color.RED);
        }
    }
}
