// Stand-in for the miuix UI library class miuix.miuixbasewidget.widget.PageIndicator, built on
// android.widget.LinearLayout: a row of dots, the current one opaque; tapping a dot selects its page.
package miuix.miuixbasewidget.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class PageIndicator extends LinearLayout {

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    private OnPageChangeListener listener;
    private int current;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setIndicatorCount(int count) {
        removeAllViews();
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            final int position = i;
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(Color.GRAY);
            dot.setBackground(shape);
            dot.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPageSelected(position);
                }
            });
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, size / 2, size / 2, size / 2);
            addView(dot, lp);
        }
        setCurrentPosition(current);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentPosition(int position) {
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == position ? 1f : 0.3f);
        }
    }

    /** While a page scrolls, the next dot brightens as the current one fades. */
    public void setCurrentPositionOffset(float offset) {
        if (current < getChildCount()) {
            getChildAt(current).setAlpha(1f - 0.7f * offset);
        }
        if (current + 1 < getChildCount()) {
            getChildAt(current + 1).setAlpha(0.3f + 0.7f * offset);
        }
    }
}
