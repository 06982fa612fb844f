// Stand-in for com.baidu.mapapi.map.MarkerOptions of the Baidu map SDK (map renderer; outside code the
// tree lacks).
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public final class MarkerOptions extends OverlayOptions {
    public enum MarkerAnimateType {
        none, drop, grow, jump
    }

    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private ArrayList<BitmapDescriptor> mIcons;
    private float mAnchorX = 0.5f;
    private float mAnchorY = 1.0f;
    private float mRotate;
    private float mAlpha = 1f;
    private boolean mDraggable;
    private boolean mFlat;
    private boolean mPerspective;
    private boolean mClickable = true;
    private int mYOffset;
    private String mTitle;
    private int mPeriod = 20;
    private MarkerAnimateType mAnimateType = MarkerAnimateType.none;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        mIcons = icons;
        return this;
    }

    public MarkerOptions period(int period) {
        mPeriod = period;
        return this;
    }

    public MarkerOptions anchor(float x, float y) {
        mAnchorX = x;
        mAnchorY = y;
        return this;
    }

    public MarkerOptions rotate(float rotate) {
        mRotate = rotate;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        mAlpha = alpha;
        return this;
    }

    /**
     * Stored only; the stub's MapView has no long-press drag of markers, which the SDK offers when
     * this is true.
     */
    public MarkerOptions draggable(boolean draggable) {
        mDraggable = draggable;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        mFlat = flat;
        return this;
    }

    public MarkerOptions perspective(boolean perspective) {
        mPerspective = perspective;
        return this;
    }

    public MarkerOptions clickable(boolean clickable) {
        mClickable = clickable;
        return this;
    }

    public MarkerOptions yOffset(int yOffset) {
        mYOffset = yOffset;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    /**
     * The type is kept, but createOverlay never hands it to the marker, so no drop, grow or jump
     * plays on add, unlike the SDK.
     */
    public MarkerOptions animateType(MarkerAnimateType type) {
        mAnimateType = type;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        mVisible = visible;
        return this;
    }

    public MarkerOptions extraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (mPosition == null) {
            throw new IllegalArgumentException("when you add marker, you must set the position");
        }
        if (mIcon == null && (mIcons == null || mIcons.isEmpty())) {
            throw new IllegalArgumentException("when you add marker, you must set the icon");
        }
        Marker m = new Marker();
        fill(m);
        m.mPosition = mPosition;
        m.mIcon = mIcon;
        m.setIcons(mIcons);
        m.mAnchorX = mAnchorX;
        m.mAnchorY = mAnchorY;
        m.mRotate = mRotate;
        m.mAlpha = mAlpha;
        m.mDraggable = mDraggable;
        m.mFlat = mFlat;
        m.mPerspective = mPerspective;
        m.mClickable = mClickable;
        m.mYOffset = mYOffset;
        m.mTitle = mTitle;
        m.mPeriod = mPeriod;
        return m;
    }
}
