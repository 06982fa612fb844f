/*
 * Draws a WebView whose bottom two corners are clipped round while its top corners stay square.
 * updateCornerRadii builds the radius and radii array during construction. onSizeChanged records
 * the view size and whether rounding is turned on, and onDraw uses both to clip each frame.
 */
package com.xiaomi.finddevice.ui.webkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

import app.bluetooth.WebViewSmoothCornerHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import command.Ai2000CommandFactory;

import res.R;

public class RoundCornersWebView extends WebView {
    /**
     * Eight values as x/y pairs for top-left, top-right, bottom-right and bottom-left, the order
     * Path.addRoundRect expects; only the last four are nonzero.
     */
    public float[] cornerRadii;

    public Context context;
    public RectF clipRect = new RectF();
    public float cornerRadius = 0.f;
    public Path clipPath = new Path();
    /**
     * False until the first onSizeChanged, so frames drawn before layout are not clipped.
     */
    public boolean roundCornersEnabled = false;

    public RoundCornersWebView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RoundCornersWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundCornersWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public RoundCornersWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void updateCornerRadii() {// 更新圆角
        // Scales the resource radius by 1.1; for example a 20 px dimension gives a 22 px radius.
        cornerRadius = context.getResources()
            .getDimensionPixelSize(R.dimen.miuix_appcompat_floating_window_background_radius) * 1.1f;
        cornerRadii = new float[] { 0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius };
        WebViewSmoothCornerHelper.disableSmoothCorner(this);
    }

    public void init(Context context) {// 保存上下文
        this.context = context;
        updateCornerRadii();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (roundCornersEnabled) {
            if (cornerRadius > 0) {
                clipPath.reset();
                // The rectangle starts at the scroll offset because the canvas is in content
                // coordinates; without it the rounded corners would scroll away with the page
                // instead of staying at the visible bottom edge.
                clipPath.addRoundRect(
                        new RectF(0, getScrollY(), clipRect.width(), getScrollY() + clipRect.height()),
                        cornerRadii, Path.Direction.CW);
                canvas.clipPath(clipPath);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        roundCornersEnabled = Ai2000CommandFactory.isRoundCornerEnabled(context);
        clipRect.set(0, 0, w, h);
    }
}
