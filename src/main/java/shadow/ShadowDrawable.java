/*
 * Wraps another drawable and, when enabled with a paint, draws three horizontal bands over it
 * between two x positions: one just above the bounds, one just below, and one covering them. Each
 * band is filled with the paint in its own layer. An inset rounded rectangle is then drawn over
 * it, in SRC mode for the outer bands and in XOR mode for the middle one. configure, setEdge,
 * setCorners and setShadowEnabled only store values, and the fields are public so they can also be
 * set directly; nothing is drawn until draw runs.
 */
package shadow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import drawable.DrawableWrapper;

/**
 * Drawable wrapper that, when enabled, paints bands above and below its bounds and a masked band over them
 * with the configured paint.
 */
public class ShadowDrawable extends DrawableWrapper {

    /**
     * Shared with callers and changed by drawEdge, which sets and then clears its transfer mode.
     */
    public Paint shadowPaint;

    /**
     * shadowOffsetX is used as the height of the band above the bounds, and shadowOffsetY as the
     * height of the band below.
     */
    public int shadowOffsetX;
    public int shadowOffsetY;
    public int insetStart;
    public int insetEnd;
    public int radius;
    /**
     * Passed to drawEdge as the left and right coordinates of every band; draw skips the bands
     * only when both are zero.
     */
    public int edgeX;
    public int edgeLength;
    /**
     * Set from setEdge's isRTL and used by drawEdge to swap insetStart and insetEnd.
     */
    public boolean reverseInset;

    public boolean shadowEnabled = false;
    public boolean roundTop = false;
    public boolean roundBottom = false;

    public ShadowDrawable(Drawable delegatedDrawable) {
        super(delegatedDrawable);
    }

    public ShadowDrawable(Drawable delegatedDrawable, int[] stateSet) {
        super(delegatedDrawable, stateSet);
    }

    @Override
    public void draw(Canvas canvas) {
        // The wrapped drawable is drawn first, so the bands end up on top of it.
        super.draw(canvas);
        // && binds tighter than ||, so the last test is edgeX == 0 && edgeLength == 0 taken
        // together; e.g. edgeX 0 with edgeLength 40 still draws.
        if (!shadowEnabled || shadowPaint == null || edgeX == 0 && edgeLength == 0) {
            return;
        }

        Rect bounds = getBounds();
        // The outer bands are never rounded; e.g. bounds.top 100 and shadowOffsetX 6 give a band
        // from y 94 to 100.
        drawEdge(canvas, edgeX, bounds.top - shadowOffsetX, edgeLength, bounds.top, false, false, true, reverseInset);
        drawEdge(canvas, edgeX, bounds.bottom, edgeLength, bounds.bottom + shadowOffsetY, false, false, true,
                reverseInset);
        // Only the middle band uses roundTop and roundBottom, and only it takes the XOR path.
        drawEdge(canvas, edgeX, bounds.top, edgeLength, bounds.bottom, roundTop, roundBottom, false, reverseInset);
    }

    public final void drawEdge(@NonNull Canvas canvas, int left, int top, int right, int bottom,
                          boolean roundTop, boolean roundBottom, boolean isShadowLayer, boolean isRTL) {
        RectF rect = new RectF(left, top, right, bottom);

        // E.g. left 0, right 100, insetStart 8, insetEnd 2: left-to-right gives an inset rect from
        // 8 to 98, right-to-left from 2 to 92.
        int shadowInsetStart = isRTL ? insetEnd : insetStart;
        int shadowInsetEnd = isRTL ? insetStart : insetEnd;
        RectF insetRect = new RectF(left + shadowInsetStart, top, right - shadowInsetEnd, bottom);
        float[] radiusArray = new float[8];
        float topRadius = roundTop ? radius : 0;
        float bottomRadius = roundBottom ? radius : 0;
        // addRoundRect reads x/y radius pairs clockwise from the top-left corner, so the first
        // four entries round the top corners and the last four the bottom ones.
        radiusArray[0] = radiusArray[1] = radiusArray[2] = radiusArray[3] = topRadius;
        radiusArray[4] = radiusArray[5] = radiusArray[6] = radiusArray[7] = bottomRadius;

        Path roundRectPath = new Path();
        roundRectPath.addRoundRect(insetRect, radiusArray, Path.Direction.CW);

        // The offscreen layer limits the blending below to this band, so SRC and XOR combine only
        // with what this call drew, not with the wrapped drawable underneath.
        int saved = canvas.saveLayer(rect, shadowPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRect(rect, shadowPaint);

        if (isShadowLayer) {
            shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } else {
            shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        }
        canvas.drawPath(roundRectPath, shadowPaint);
        // Reset so that the next drawEdge call's full-rect fill, and any other use of the shared
        // paint, blend normally.
        shadowPaint.setXfermode(null);
        canvas.restoreToCount(saved);
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    public void configure(Paint paint, int offsetX, int offsetY, int insetStart, int insetEnd, int rad) {
        shadowPaint = paint;
        shadowOffsetX = offsetX;
        shadowOffsetY = offsetY;
        this.insetStart = insetStart;
        this.insetEnd = insetEnd;
        radius = rad;
    }

    public void setEdge(int x, int length, boolean isRTL) {
        reverseInset = isRTL;
        edgeX = x;
        edgeLength = length;
    }

    public void setShadowEnabled(boolean enable) {
        shadowEnabled = enable;
    }

    public void setCorners(boolean top, boolean bottom) {
        roundTop = top;
        roundBottom = bottom;
    }
}
