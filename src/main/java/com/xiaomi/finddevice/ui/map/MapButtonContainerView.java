/*
 * Draws a thin rounded outline around the container's own bounds. On each draw it builds a
 * stroke-only paint in the surface container color and converts a 1.5dp stroke and a 10dp corner
 * radius to pixels. It then strokes a rectangle covering the full width and height before
 * LinearLayout draws.
 */
package com.xiaomi.finddevice.ui.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import util.ScreenUtils;

public class MapButtonContainerView extends LinearLayout {

    public MapButtonContainerView(Context context) {
        super(context);
    }

    public MapButtonContainerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MapButtonContainerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MapButtonContainerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A new Paint is built and the sizes are converted again on every draw; nothing is cached
        // between frames.
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(com.xiaomi.finddevice.FindDeviceResources.Color2.miuix_default_color_surface_container_DayNight));
        paint.setStyle(Paint.Style.STROKE);
        final float STROKE_WIDTH_DP = 1.5f;
        paint.setStrokeWidth(ScreenUtils.dpToPx(getContext(), STROKE_WIDTH_DP));
        final float RADIUS_DP = 10.0f;
        float radius = ScreenUtils.dpToPx(getContext(), RADIUS_DP);
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The outline is drawn before LinearLayout's own drawing. Child views are drawn later in
        // dispatchDraw, so they appear above the outline.
        super.onDraw(canvas);
    }
}
