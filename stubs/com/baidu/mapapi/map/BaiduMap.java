// Stand-in for com.baidu.mapapi.map.BaiduMap of the Baidu map SDK (map renderer; outside code the tree
// lacks; no registry serves a JVM-usable build). No tiles are fetched or rendered: the map keeps the
// overlays, camera state, my-location data, map type and listeners the code sets, applies camera
// changes at once and reports them to the status listeners like a finished animation.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.map.GLTextureView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NONE = 3;

    static final float MAX_ZOOM = 21f;
    static final float MIN_ZOOM = 4f;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DISTANCE_VIEW = 3;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface onMapGestureListener {
        boolean onMapDoubleTouch(Point point, MapStatus mapStatus);

        boolean onMapTwoClick(Point point, Point point1, MapStatus mapStatus);

        boolean onMapKneading(Point point, Point point1, MapStatus mapStatus);

        boolean onMapOverLooking(Point point, Point point1, MapStatus mapStatus);

        boolean onMapScroll(Point point, Point point1, MapStatus mapStatus);

        boolean onMapFling(MotionEvent motionEvent, float v, float v1, MapStatus mapStatus);

        void onMapStatusChangeFinish(MapStatus mapStatus);
    }

    private final MapView mView;
    private final GLTextureView mTextureView;
    private final List<Overlay> mOverlays = new CopyOnWriteArrayList<>();
    private final List<OnMarkerClickListener> mMarkerClickListeners = new CopyOnWriteArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private MapStatus mStatus = new MapStatus.Builder().target(new LatLng(39.915, 116.404)).zoom(12f).build();
    private int mMapType = MAP_TYPE_NORMAL;
    private float mMaxZoom = MAX_ZOOM;
    private float mMinZoom = MIN_ZOOM;
    private boolean mMyLocationEnabled;
    private MyLocationData mMyLocationData;
    private MyLocationConfiguration mMyLocationConfiguration;
    private OnMapClickListener mMapClickListener;
    private OnMapStatusChangeListener mStatusListener;
    private OnMapLoadedCallback mLoadedCallback;
    private OnMapTouchListener mTouchListener;
    private onMapGestureListener mGestureListener;
    private boolean mLoaded;
    private final int[] mViewPadding = new int[4];
    private MapLayer[] mLayerOrder = {MapLayer.MAP_LAYER_OVERLAY, MapLayer.MAP_LAYER_LOCATION};

    BaiduMap(MapView view, GLTextureView textureView) {
        mView = view;
        mTextureView = textureView;
    }

    // --- overlays ---

    public final Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay o = options.createOverlay();
        o.mMap = this;
        mOverlays.add(o);
        invalidate();
        return o;
    }

    public final List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> out = new ArrayList<>();
        if (options != null) {
            for (OverlayOptions o : options) {
                out.add(addOverlay(o));
            }
        }
        return out;
    }

    void removeOverlay(Overlay o) {
        mOverlays.remove(o);
        invalidate();
    }

    void bringToTop(Overlay o) {
        if (mOverlays.remove(o)) {
            mOverlays.add(o);
            invalidate();
        }
    }

    /** The overlays now on the map, in drawing order. */
    public final List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(mOverlays));
    }

    public final void clear() {
        for (Overlay o : mOverlays) {
            o.mMap = null;
        }
        mOverlays.clear();
        invalidate();
    }

    // --- camera ---

    public final MapStatus getMapStatus() {
        return mStatus;
    }

    public final void setMapStatus(MapStatusUpdate update) {
        applyStatus(update, OnMapStatusChangeListener.REASON_API_ANIMATION);
    }

    /**
     * The Baidu SDK moves the camera gradually. This stub jumps to the new status at once and
     * reports start, change and finish in one call, with the API-animation reason.
     */
    public final void animateMapStatus(MapStatusUpdate update) {
        applyStatus(update, OnMapStatusChangeListener.REASON_API_ANIMATION);
    }

    /**
     * The duration is ignored here, while the real SDK spreads the camera move over durationMs.
     */
    public final void animateMapStatus(MapStatusUpdate update, int durationMs) {
        applyStatus(update, OnMapStatusChangeListener.REASON_API_ANIMATION);
    }

    void applyStatus(MapStatusUpdate update, int reason) {
        if (update == null) {
            return;
        }
        MapStatus next = update.applyTo(mStatus, viewWidth(), viewHeight());
        if (next == null) {
            return;
        }
        float zoom = Math.max(mMinZoom, Math.min(mMaxZoom, next.zoom));
        next = new MapStatus.Builder(next).zoom(zoom).build();
        OnMapStatusChangeListener l = mStatusListener;
        if (l != null) {
            l.onMapStatusChangeStart(mStatus);
            l.onMapStatusChangeStart(mStatus, reason);
        }
        mStatus = next;
        invalidate();
        if (l != null) {
            l.onMapStatusChange(next);
            l.onMapStatusChangeFinish(next);
        }
        if (mGestureListener != null && reason == OnMapStatusChangeListener.REASON_GESTURE) {
            mGestureListener.onMapStatusChangeFinish(next);
        }
    }

    public final Projection getProjection() {
        return new Projection(mStatus, viewWidth(), viewHeight());
    }

    public final void setMaxAndMinZoomLevel(float max, float min) {
        mMaxZoom = max;
        mMinZoom = min;
    }

    public final float getMaxZoomLevel() {
        return mMaxZoom;
    }

    public final float getMinZoomLevel() {
        return mMinZoom;
    }

    /**
     * The padding is only stored and nothing in this stub reads it, so projection and taps use the
     * full view, unlike the Baidu SDK, which lays out the map within the padding.
     */
    public final void setViewPadding(int left, int top, int right, int bottom) {
        mViewPadding[0] = left;
        mViewPadding[1] = top;
        mViewPadding[2] = right;
        mViewPadding[3] = bottom;
    }

    // --- type, layers, ui ---

    public final int getMapType() {
        return mMapType;
    }

    public final void setMapType(int type) {
        mMapType = type;
        invalidate();
    }

    public final UiSettings getUiSettings() {
        return mUiSettings;
    }

    public final boolean switchLayerOrder(MapLayer first, MapLayer second) {
        if (first == null || second == null || first == second) {
            return false;
        }
        mLayerOrder = new MapLayer[]{first, second};
        return true;
    }

    public final GLTextureView getMapTextureView() {
        return mTextureView;
    }

    // --- my location ---

    public final void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        invalidate();
    }

    public final boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public final void setMyLocationData(MyLocationData data) {
        mMyLocationData = data;
        invalidate();
    }

    public final MyLocationData getLocationData() {
        return mMyLocationData;
    }

    public final void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        mMyLocationConfiguration = configuration;
    }

    public final MyLocationConfiguration getLocationConfiguration() {
        return mMyLocationConfiguration;
    }

    // --- listeners ---

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        if (listener != null && !mMarkerClickListeners.contains(listener)) {
            mMarkerClickListeners.add(listener);
        }
    }

    public final void removeMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListeners.remove(listener);
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public final void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusListener = listener;
    }

    public final void setOnMapTouchListener(OnMapTouchListener listener) {
        mTouchListener = listener;
    }

    public final void setOnMapGestureListener(onMapGestureListener listener) {
        mGestureListener = listener;
    }

    public final void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mLoadedCallback = callback;
        if (mLoaded && callback != null) {
            callback.onMapLoaded();
        }
    }

    // --- called by the view ---

    void onLoaded() {
        if (mLoaded) {
            return;
        }
        mLoaded = true;
        if (mLoadedCallback != null) {
            mLoadedCallback.onMapLoaded();
        }
    }

    void onTouch(MotionEvent event) {
        if (mTouchListener != null) {
            mTouchListener.onTouch(event);
        }
    }

    /** A tap: the topmost clickable marker under it gets the click, else the map does. */
    void onTap(int x, int y) {
        Projection p = getProjection();
        for (int i = mOverlays.size() - 1; i >= 0; i--) {
            Overlay o = mOverlays.get(i);
            if (!(o instanceof Marker) || !o.mVisible) {
                continue;
            }
            Marker m = (Marker) o;
            if (!m.mClickable || m.mPosition == null || m.mIcon == null || m.mIcon.getBitmap() == null) {
                continue;
            }
            Point at = p.toScreenLocation(m.mPosition);
            int w = m.mIcon.getBitmap().getWidth();
            int h = m.mIcon.getBitmap().getHeight();
            int left = at.x - (int) (w * m.mAnchorX);
            int top = at.y - (int) (h * m.mAnchorY) - m.mYOffset;
            if (x >= left && x < left + w && y >= top && y < top + h) {
                for (OnMarkerClickListener l : mMarkerClickListeners) {
                    if (l.onMarkerClick(m)) {
                        break;
                    }
                }
                return;
            }
        }
        if (mMapClickListener != null) {
            mMapClickListener.onMapClick(p.fromScreenLocation(new Point(x, y)));
        }
    }

    private int viewWidth() {
        return mView == null ? 0 : mView.getWidth();
    }

    private int viewHeight() {
        return mView == null ? 0 : mView.getHeight();
    }

    private void invalidate() {
        if (mView != null) {
            mView.postInvalidate();
        }
    }
}
