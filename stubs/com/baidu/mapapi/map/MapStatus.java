// Stand-in for com.baidu.mapapi.map.MapStatus of the Baidu map SDK (map renderer; outside code the
// tree lacks): the camera state (centre, zoom, rotation, overlook).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatus {
    public final LatLng target;
    public final float zoom;
    public final float rotate;
    public final float overlook;
    public final Point targetScreen;
    public final LatLngBounds bound;

    MapStatus(LatLng target, float zoom, float rotate, float overlook, Point targetScreen, LatLngBounds bound) {
        this.target = target;
        this.zoom = zoom;
        this.rotate = rotate;
        this.overlook = overlook;
        this.targetScreen = targetScreen;
        this.bound = bound;
    }

    @Override
    public String toString() {
        return "MapStatus{target=" + target + ", zoom=" + zoom + ", rotate=" + rotate + ", overlook=" + overlook + "}";
    }

    public static final class Builder {
        private LatLng mTarget;
        private float mZoom = 12f;
        private float mRotate;
        private float mOverlook;
        private Point mTargetScreen;
        private LatLngBounds mBound;

        public Builder() {
        }

        public Builder(MapStatus status) {
            if (status != null) {
                mTarget = status.target;
                mZoom = status.zoom;
                mRotate = status.rotate;
                mOverlook = status.overlook;
                mTargetScreen = status.targetScreen;
                mBound = status.bound;
            }
        }

        public Builder target(LatLng target) {
            mTarget = target;
            return this;
        }

        public Builder zoom(float zoom) {
            mZoom = zoom;
            return this;
        }

        public Builder rotate(float rotate) {
            mRotate = rotate;
            return this;
        }

        public Builder overlook(float overlook) {
            mOverlook = overlook;
            return this;
        }

        public Builder targetScreen(Point p) {
            mTargetScreen = p;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(mTarget, mZoom, mRotate, mOverlook, mTargetScreen, mBound);
        }
    }
}
