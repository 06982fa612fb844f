/*
 * An empty view whose only work is measuring. It takes a width or height only when given exactly
 * and otherwise measures 0. When system properties flag a notch or a certain multi-display type, a
 * non-exact height grows to the status bar height.
 */
package com.xiaomi.finddevice.v2.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemProperties;
import android.util.AttributeSet;
import android.view.View;

public final class NotchView extends View {

    public NotchView(final Context context) {
        super(context);
    }

    public NotchView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NotchView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NotchView(final Context context, final AttributeSet attrs, final int defStyleAttr,
                     final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        // Any dimension not given exactly measures as 0.
        int width = 0;
        int height = 0;
        if (MeasureSpec.EXACTLY == MeasureSpec.getMode(widthMeasureSpec)) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        if (MeasureSpec.EXACTLY == MeasureSpec.getMode(heightMeasureSpec)) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }

        // Both properties are read as ints with a default of 0, so an unset property counts as
        // absent.
        boolean hasNotch = 1 == SystemProperties.getInt("ro.miui.notch", 0);
        boolean hasMultiDisp = 2 == SystemProperties.getInt("persist.sys.muiltdisplay_type", 0);

        if (hasNotch || hasMultiDisp) {
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // An exact height is kept as given, even when the flags are set.
            if (MeasureSpec.EXACTLY != heightMode) {
                final Resources res = getResources();
                int statusBarHeight = 0;
                final int statusId = res.getIdentifier("status_bar_height", "dimen", "android");
                if (0 != statusId) {
                    statusBarHeight = res.getDimensionPixelSize(statusId);
                }

                // Example: with an 80 px status bar, AT_MOST 40 gives 40, while AT_MOST 120 or
                // UNSPECIFIED gives 80. If the dimen is not found, statusBarHeight stays 0 and so
                // does the height.
                if (height < statusBarHeight) {
                    if (MeasureSpec.AT_MOST == heightMode) {
                        height = Math.min(statusBarHeight, MeasureSpec.getSize(heightMeasureSpec));
                    } else {
                        height = statusBarHeight;
                    }
                }
            }
        }

        setMeasuredDimension(width, height);
    }
}
