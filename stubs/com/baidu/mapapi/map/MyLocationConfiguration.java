// Stand-in for com.baidu.mapapi.map.MyLocationConfiguration of the Baidu map SDK (map renderer;
// outside code the tree lacks): how the user's own position is drawn.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL, FOLLOWING, COMPASS
    }

    public final LocationMode locationMode;
    public final boolean enableDirection;
    public final BitmapDescriptor customMarker;
    public final BitmapDescriptor arrow;
    public final int accuracyCircleFillColor;
    public final int accuracyCircleStrokeColor;
    public final boolean isNeedAnimation;
    public final boolean enableRotation;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this(mode, enableDirection, customMarker, 0x4d1e90ff, 0x4d1e90ff);
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker,
            int accuracyCircleFillColor, int accuracyCircleStrokeColor) {
        this(mode, enableDirection, customMarker, null, accuracyCircleFillColor, accuracyCircleStrokeColor, false, true);
    }

    MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker,
            BitmapDescriptor arrow, int fill, int stroke, boolean animation, boolean rotation) {
        this.locationMode = mode == null ? LocationMode.NORMAL : mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
        this.arrow = arrow;
        this.accuracyCircleFillColor = fill;
        this.accuracyCircleStrokeColor = stroke;
        this.isNeedAnimation = animation;
        this.enableRotation = rotation;
    }

    public static class Builder {
        private final LocationMode mMode;
        private final boolean mEnableDirection;
        private BitmapDescriptor mCustomMarker;
        private BitmapDescriptor mArrow;
        private int mFill = 0x4d1e90ff;
        private int mStroke = 0x4d1e90ff;
        private boolean mAnimation;
        private boolean mRotation = true;

        public Builder(LocationMode mode, boolean enableDirection) {
            mMode = mode;
            mEnableDirection = enableDirection;
        }

        public Builder setCustomMarker(BitmapDescriptor marker) {
            mCustomMarker = marker;
            return this;
        }

        public Builder setArrow(BitmapDescriptor arrow) {
            mArrow = arrow;
            return this;
        }

        public Builder setAccuracyCircleFillColor(int color) {
            mFill = color;
            return this;
        }

        public Builder setAccuracyCircleStrokeColor(int color) {
            mStroke = color;
            return this;
        }

        public Builder setAnimation(boolean animation) {
            mAnimation = animation;
            return this;
        }

        public Builder setMarkerRotation(boolean rotation) {
            mRotation = rotation;
            return this;
        }

        public MyLocationConfiguration build() {
            return new MyLocationConfiguration(mMode, mEnableDirection, mCustomMarker, mArrow, mFill, mStroke,
                    mAnimation, mRotation);
        }
    }
}
