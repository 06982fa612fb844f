/*
 * Subclass of OriginalViewPager2 that adds no behavior. Each of its three constructors passes its
 * arguments unchanged to the matching superclass constructor.
 */
package miuix.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager2.widget.OriginalViewPager2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ViewPager2 extends OriginalViewPager2 {
    public ViewPager2(@NonNull Context context) {
        super(context);
    }

    public ViewPager2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPager2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
