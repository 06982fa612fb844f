// Stand-in for com.baidu.mapapi.map.MapView of the Baidu map SDK (map renderer; outside code the tree
// lacks; no registry serves a JVM-usable build). A plain ViewGroup holding a BaiduMap: it fetches no
// tiles, but draws the overlays the code adds (circles, lines, marker icons) and the my-location dot
// on a flat background, turns taps into marker/map clicks and drags into camera moves.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.map.GLTextureView;

public class MapView extends ViewGroup {
    private final BaiduMap mMap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mZoomControls = true;
    private boolean mScaleControl = true;
    private LogoPosition mLogoPosition = LogoPosition.logoPostionleftBottom;
    private boolean mCustomStyleEnabled;
    private String mCustomStylePath;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private final int mTouchSlop;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, false);
    }

    MapView(Context context, AttributeSet attrs, int defStyle, boolean withTexture) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        GLTextureView texture = null;
        if (withTexture) {
            texture = new GLTextureView(context);
            addView(texture);
        }
        mMap = new BaiduMap(this, texture);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public final BaiduMap getMap() {
        return mMap;
    }

    public void onCreate(Context context, Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onResume() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing here, while the SDK's MapView pauses its map rendering on this call; onResume
     * above only makes the view visible.
     */
    public void onPause() {
    }

    public void onDestroy() {
        mMap.clear();
    }

    /**
     * Only stores the flag: this stub draws no zoom buttons, while the SDK's MapView shows them
     * when this is true.
     */
    public void showZoomControls(boolean show) {
        mZoomControls = show;
    }

    /**
     * Likewise only stored; no scale bar is drawn here, while the SDK draws one.
     */
    public void showScaleControl(boolean show) {
        mScaleControl = show;
    }

    /**
     * The position is stored, but no logo is drawn in this stub, while the SDK places its logo at
     * this spot.
     */
    public void setLogoPosition(LogoPosition position) {
        mLogoPosition = position;
    }

    public LogoPosition getLogoPosition() {
        return mLogoPosition;
    }

    public void setMapCustomStyleEnable(boolean enable) {
        mCustomStyleEnabled = enable;
        invalidate();
    }

    /**
     * The path is kept, but no style file is read or applied here, while the SDK restyles the map
     * from it.
     */
    public void setMapCustomStylePath(String path) {
        mCustomStylePath = path;
    }

    public float getMapLevel() {
        return mMap.getMapStatus().zoom;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
        if (r - l > 0 && b - t > 0) {
            post(mMap::onLoaded);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mMap.onTouch(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                return true;
            // A drag moves the camera once, on release, by the whole finger offset, and pinch or
            // two-finger moves never zoom or rotate here, unlike the SDK's MapView, which follows
            // the gesture as it happens.
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    mMap.onTap((int) event.getX(), (int) event.getY());
                } else if (mMap.getUiSettings().isScrollGesturesEnabled()) {
                    Projection p = mMap.getProjection();
                    int cx = getWidth() / 2 - (int) (event.getX() - mDownX);
                    int cy = getHeight() / 2 - (int) (event.getY() - mDownY);
                    LatLng target = p.fromScreenLocation(new Point(cx, cy));
                    mMap.applyStatus(MapStatusUpdateFactory.newLatLng(target),
                            BaiduMap.OnMapStatusChangeListener.REASON_GESTURE);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(mMap.getMapType() == BaiduMap.MAP_TYPE_SATELLITE ? Color.rgb(60, 70, 60) : Color.rgb(238, 236, 230));
        Projection p = mMap.getProjection();
        for (Overlay o : mMap.getOverlays()) {
            if (!o.isVisible()) {
                continue;
            }
            if (o instanceof Circle) {
                drawCircle(canvas, p, (Circle) o);
            } else if (o instanceof Polyline) {
                drawPolyline(canvas, p, (Polyline) o);
            } else if (o instanceof Marker) {
                drawMarker(canvas, p, (Marker) o);
            }
        }
        MyLocationData me = mMap.getLocationData();
        if (mMap.isMyLocationEnabled() && me != null) {
            Point at = p.toScreenLocation(new LatLng(me.latitude, me.longitude));
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(30, 144, 255));
            canvas.drawCircle(at.x, at.y, 12, mPaint);
        }
    }

    private void drawCircle(Canvas canvas, Projection p, Circle c) {
        Point at = p.toScreenLocation(c.getCenter());
        float r = p.metersToEquatorPixels(c.getRadius());
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(c.getFillColor());
        canvas.drawCircle(at.x, at.y, r, mPaint);
        if (c.getStroke() != null) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(c.getStroke().strokeWidth);
            mPaint.setColor(c.getStroke().color);
            canvas.drawCircle(at.x, at.y, r, mPaint);
        }
    }

    private void drawPolyline(Canvas canvas, Projection p, Polyline l) {
        Path path = new Path();
        boolean first = true;
        for (LatLng ll : l.getPoints()) {
            Point at = p.toScreenLocation(ll);
            if (first) {
                path.moveTo(at.x, at.y);
                first = false;
            } else {
                path.lineTo(at.x, at.y);
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(l.getWidth());
        mPaint.setColor(l.getColor());
        canvas.drawPath(path, mPaint);
    }

    private void drawMarker(Canvas canvas, Projection p, Marker m) {
        if (m.getPosition() == null || m.getIcon() == null || m.getIcon().getBitmap() == null
                || m.getIcon().getBitmap().isRecycled()) {
            return;
        }
        Point at = p.toScreenLocation(m.getPosition());
        float left = at.x - m.getIcon().getBitmap().getWidth() * m.getAnchorX();
        float top = at.y - m.getIcon().getBitmap().getHeight() * m.getAnchorY() - m.getYOffset();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAlpha((int) (255 * Math.max(0f, Math.min(1f, m.getAlpha()))));
        canvas.save();
        canvas.rotate(-m.getRotate(), at.x, at.y);
        canvas.drawBitmap(m.getIcon().getBitmap(), left, top, mPaint);
        canvas.restore();
        mPaint.setAlpha(255);
    }
}
