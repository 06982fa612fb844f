/*
 * Frame layout that, once inflated, may give itself the theme's traditional category background,
 * depending on the theme's card-style attribute and the level reported by BleListener.
 */
package miuix.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import common.BleListener;

public class PreferenceCategoryLayout extends FrameLayout {

    public PreferenceCategoryLayout(@NonNull Context context) {
        super(context);
    }

    public PreferenceCategoryLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceCategoryLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        TypedArray ta = getContext().obtainStyledAttributes(new int[] {R.attr.preferenceCardStyleEnable,
                R.attr.preferenceTraditionalCategoryBackground});
        // Defaults to 1 when the theme leaves the attribute unset.
        int cardStyleEnable = ta.getInt(0, 1);
        // The background is set when the value is not 2 and either the level is at most 1 or the
        // value is not 1; for example, value 1 at level 2 skips it, while value 0 always sets it.
        if (cardStyleEnable != 2 && (BleListener.getLevel() <= 1 || cardStyleEnable != 1)) {
            setBackground(ta.getDrawable(1));
        }
        ta.recycle();
    }
}
