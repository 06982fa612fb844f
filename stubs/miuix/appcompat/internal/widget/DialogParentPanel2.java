// Stand-in for the miuix UI library class miuix.appcompat.internal.widget.DialogParentPanel2 (the
// panel around a dialog's content), built on android.widget.LinearLayout: a fixed height and a
// height limit can be set (WRAP_CONTENT, or any value below 0, for none).
package miuix.appcompat.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class DialogParentPanel2 extends LinearLayout {
    private int fixedHeight = -1;
    private int maxHeight = -1;

    public DialogParentPanel2(Context context) {
        super(context);
    }

    public DialogParentPanel2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanelFixedHeight(int height) {
        fixedHeight = height;
        requestLayout();
    }

    public void setPanelMaxLimitHeight(int height) {
        maxHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedHeight >= 0) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(fixedHeight, View.MeasureSpec.EXACTLY);
        } else if (maxHeight >= 0) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
