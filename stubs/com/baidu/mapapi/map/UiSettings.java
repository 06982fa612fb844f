// Stand-in for com.baidu.mapapi.map.UiSettings of the Baidu map SDK (map renderer; outside code the
// tree lacks): which gestures the map accepts; keeps what the code sets.
package com.baidu.mapapi.map;

import android.graphics.Point;

public final class UiSettings {
    private boolean mScroll = true;
    private boolean mZoom = true;
    private boolean mRotate = true;
    private boolean mOverlooking = true;
    private boolean mCompass = true;
    private boolean mDoubleClickZoom = true;
    private boolean mTwoTouchClickZoom = true;
    private boolean mFling = true;
    private Point mPointGesturesCenter;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        mScroll = enabled;
        mZoom = enabled;
        mRotate = enabled;
        mOverlooking = enabled;
        mDoubleClickZoom = enabled;
        mTwoTouchClickZoom = enabled;
        mFling = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        mScroll = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return mScroll;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        mZoom = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return mZoom;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotate = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return mRotate;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        mOverlooking = enabled;
    }

    public boolean isOverlookingGesturesEnabled() {
        return mOverlooking;
    }

    public void setCompassEnabled(boolean enabled) {
        mCompass = enabled;
    }

    public boolean isCompassEnabled() {
        return mCompass;
    }

    public void setDoubleClickZoomEnabled(boolean enabled) {
        mDoubleClickZoom = enabled;
    }

    public void setTwoTouchClickZoomEnabled(boolean enabled) {
        mTwoTouchClickZoom = enabled;
    }

    public void setFlingEnable(boolean enabled) {
        mFling = enabled;
    }

    public void setPointGesturesCenter(Point center) {
        mPointGesturesCenter = center;
    }

    public Point getPointGesturesCenter() {
        return mPointGesturesCenter;
    }
}
