/*
 * Draws the drag handle of a bottom sheet: a rounded bar 32 by 4 dp, centred in a view that asks
 * for 24 dp of height and takes the width its parent offers. The display density is read once in
 * the constructor and turns the dp constants into pixels for both measuring and drawing.
 */
package com.xiaomi.finddevice.ui.custombottomsheet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import miuix.bottomsheet.BottomSheetDragHandleView;

/**
 * The grab bar at the top of a bottom sheet: a short rounded bar drawn in the middle of the view.
 */
public class CustomBottomSheetDragHandleView extends BottomSheetDragHandleView {
    private static final float BAR_WIDTH_DP = 32f;
    private static final float BAR_HEIGHT_DP = 4f;
    private static final float VIEW_HEIGHT_DP = 24f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final float density;

    public CustomBottomSheetDragHandleView(Context context) {
        this(context, null);
    }

    public CustomBottomSheetDragHandleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(0x33000000);
        setFocusable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the 24 dp request unless the parent's spec is exact or smaller; at
        // density 3 the request is 72 px.
        int height = resolveSize((int) (VIEW_HEIGHT_DP * density), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = BAR_WIDTH_DP * density;
        float height = BAR_HEIGHT_DP * density;
        // Centres the bar: in a 1080 px wide view at density 3, the 96 px bar starts at 492.
        float left = (getWidth() - width) / 2f;
        float top = (getHeight() - height) / 2f;
        bar.set(left, top, left + width, top + height);
        // A corner radius of half the bar height rounds both ends fully.
        canvas.drawRoundRect(bar, height / 2f, height / 2f, paint);
    }
}
