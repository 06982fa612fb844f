/*
 * Caps the measured height of a ScrollView by shrinking the height measure spec before the normal
 * measure; the cap comes from the XML attribute or from setMaxHeight.
 */
package com.xiaomi.finddevice.weidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.xiaomi.finddevice.FindDeviceResources;

/**
 * ScrollView whose height is capped by the maxHeight attribute or {@link #setMaxHeight(int)};
 * a value of 0 or less means no cap.
 */
public class MaxHeightScrollView extends ScrollView {
    public int maxHeight = 0;

    /**
     * Reads no attributes, so the cap stays 0 (no limit) until setMaxHeight is called.
     */
    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public MaxHeightScrollView(
            Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    public final void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(
                attrs, FindDeviceResources.Styleable.MaxHeightScrollView);
        maxHeight = array.getDimensionPixelSize(
                FindDeviceResources.Styleable.MaxHeightScrollView_maxHeight, 0);
        // The TypedArray is recycled right after use because the value has already been copied
        // into maxHeight.
        array.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec's mode is kept and its size becomes the smaller of the two, e.g. AT_MOST 800
        // with a cap of 500 becomes AT_MOST 500, and EXACTLY 300 stays EXACTLY 300.
        if (maxHeight > 0) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int measureMode = MeasureSpec.getMode(heightMeasureSpec);
            int tmp = maxHeight;
            if (height < maxHeight) {
                tmp = height;
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(tmp, measureMode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // A new layout pass is requested so the new cap applies at the next measure.
        requestLayout();
    }
}
