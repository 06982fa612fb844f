/*
 * Draws a single dashed line through the centre of the view, either horizontal or vertical, as a
 * stroked Path with a DashPathEffect. Colour, width, dash and gap come from XML attributes, with
 * the field values as defaults, and initPaint builds the Paint from them. Each setter updates both
 * the field and the Paint, then invalidates so that onDraw rebuilds the path.
 */
package com.xiaomi.finddevice.v2.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.xiaomi.finddevice.FindDeviceResources;

public class DashedLineView extends View {
    public Paint linePaint;
    public Path linePath;
    
    public int lineColor = Color.BLACK; // 线条颜色
    public float lineWidth = 4f; // 线条宽度
    public float dashLength = 20f; // 虚线段长度
    public float gapLength = 10f; // 虚线间隙长度
    public boolean isHorizontal = true; // 默认水平方向
    
    public DashedLineView(Context context) {
        this(context, null);
    }
    
    public DashedLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * Both shorter constructors chain here, so the attributes are read before initPaint runs. The
     * TypedArray is recycled once the five values are copied out.
     */
    public DashedLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        // 获取自定义属性
        TypedArray array = context.obtainStyledAttributes(attrs, FindDeviceResources.Styleable.DashedLineView);
        // Each lookup falls back to the field's initial value, so a missing attribute keeps, for
        // example, a 4-pixel width and a 20/10 pattern.
        lineColor = array.getColor(FindDeviceResources.Styleable.DashedLineView_lineColor, lineColor);
        lineWidth = array.getDimension(FindDeviceResources.Styleable.DashedLineView_lineWidth, lineWidth);
        dashLength = array.getDimension(FindDeviceResources.Styleable.DashedLineView_dashLength, dashLength);
        gapLength = array.getDimension(FindDeviceResources.Styleable.DashedLineView_gapLength, gapLength);
        isHorizontal = array.getBoolean(FindDeviceResources.Styleable.DashedLineView_isHorizontal, isHorizontal);
        array.recycle();
        
        initPaint();
    }
    
    public final void initPaint() {
        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStyle(Paint.Style.STROKE);
        
        // 设置虚线效果
        float[] intervals = new float[]{dashLength, gapLength};
        linePaint.setPathEffect(new DashPathEffect(intervals, 0));
        
        linePath = new Path();
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // 清除上一次绘制的路径
        linePath.reset();
        // getHeight() / 2 and getWidth() / 2 use integer division, so a 5-pixel-high view draws
        // its line at y = 2.
        if (isHorizontal) {
            // 绘制水平线
            linePath.moveTo(0, getHeight() / 2);
            linePath.lineTo(getWidth(), getHeight() / 2);
        } else {
            // 绘制垂直线
            linePath.moveTo(getWidth() / 2, 0);
            linePath.lineTo(getWidth() / 2, getHeight());
        }
        
        // The stroke is centred on the path, so half of lineWidth falls on each side of the centre
        // line.
        canvas.drawPath(linePath, linePaint);
    }
    
    // 以下是提供的公共方法，以便外部可以修改线条属性
    
    public void setDashPattern(float dashLength, float gapLength) {
        this.dashLength = dashLength;
        this.gapLength = gapLength;
        // A new DashPathEffect is built because the effect takes its intervals only at
        // construction; phase 0 makes each line start with a dash.
        linePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, gapLength}, 0));
        invalidate(); // 重新绘制视图
    }
    
    public void setLineColor(int color) {
        this.lineColor = color;
        linePaint.setColor(color);
        invalidate(); // 重新绘制视图
    }
    
    public void setLineWidth(float width) {
        this.lineWidth = width;
        linePaint.setStrokeWidth(width);
        invalidate(); // 重新绘制视图
    }
    
    /**
     * Only the path depends on orientation, so the Paint is left alone and the next onDraw uses
     * the new direction.
     */
    public void setOrientation(boolean isHorizontal) {
        this.isHorizontal = isHorizontal;
        invalidate(); // 重绘以适应新方向
    }
}
