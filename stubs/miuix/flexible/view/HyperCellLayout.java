// Stand-in for the miuix UI library class miuix.flexible.view.HyperCellLayout, built on
// android.widget.LinearLayout (a horizontal row of cells). Each child's LayoutParams carry its area
// (the child's id), the state of its show/hide animation, and the placement a flexible template
// gives it (size mode, ratio, priority and flag beside LinearLayout's weight, gravity and margins).
package miuix.flexible.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class HyperCellLayout extends LinearLayout {

    public HyperCellLayout(Context context) {
        super(context);
    }

    public HyperCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp instanceof LayoutParams && ((LayoutParams) lp).area == 0) {
            ((LayoutParams) lp).area = child.getId();
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public int area;
        boolean animating;
        int pattern;
        int animGravity;
        float progress = 1f;
        /** How the cell is sized (the first value of a template's table entry). */
        public int mode;
        /** Share of the row the cell may take; 0 leaves it to its content. */
        public float ratio;
        /** The cell's place in the template's order. */
        public int priority;
        /** Extra flag a template table sets on some areas. */
        public int flag;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /** The animation pattern bits (4: fade the view). */
        public int getAnimPattern() {
            return pattern;
        }

        /** The cell's area id. */
        public int getArea() {
            return area;
        }

        /** Whether a show/hide animation runs. */
        public boolean isAnimating() {
            return animating;
        }

        /** Sets the animation pattern bits. */
        public void setAnimPattern(int pattern) {
            this.pattern = pattern;
        }

        public void setAnimating(boolean animating) {
            this.animating = animating;
        }

        /** The gravity the animated cell grows from. */
        public void setAnimGravity(int gravity) {
            this.animGravity = gravity;
        }

        /** The animation progress, 0 hidden to 1 shown. */
        public void setAnimProgress(float progress) {
            this.progress = progress;
        }

        /** Sets the margins (left, top, right, bottom); returns these params for chaining. */
        public LayoutParams withMargins(int left, int top, int right, int bottom) {
            setMargins(left, top, right, bottom);
            return this;
        }

        /** Sets the extra flag; returns these params for chaining. */
        public LayoutParams withFlag(int flag) {
            this.flag = flag;
            return this;
        }
    }
}
