// Stand-in for com.baidu.mapapi.map.Marker of the Baidu map SDK (map renderer; outside code the tree
// lacks): an icon at a point; keeps what the code sets on it.
package com.baidu.mapapi.map;

import com.baidu.mapapi.animation.Animation;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public final class Marker extends Overlay {
    LatLng mPosition;
    BitmapDescriptor mIcon;
    ArrayList<BitmapDescriptor> mIcons;
    float mAnchorX = 0.5f;
    float mAnchorY = 1.0f;
    float mRotate;
    float mAlpha = 1f;
    boolean mDraggable;
    boolean mFlat;
    boolean mPerspective;
    boolean mClickable = true;
    int mYOffset;
    String mTitle;
    int mPeriod = 20;
    private Animation mAnimation;

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    /**
     * Only moves the marker here; the SDK also moves the info window shown for it.
     */
    public void setPositionWithInfoWindow(LatLng position) {
        mPosition = position;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public ArrayList<BitmapDescriptor> getIcons() {
        return mIcons;
    }

    /**
     * Only the first icon is ever drawn in this stub, while the SDK cycles through all the icons
     * at the set period.
     */
    public void setIcons(ArrayList<BitmapDescriptor> icons) {
        mIcons = icons;
        if (icons != null && !icons.isEmpty()) {
            mIcon = icons.get(0);
        }
    }

    public void setAnchor(float x, float y) {
        mAnchorX = x;
        mAnchorY = y;
    }

    public float getAnchorX() {
        return mAnchorX;
    }

    public float getAnchorY() {
        return mAnchorY;
    }

    public void setRotate(float rotate) {
        mRotate = rotate;
    }

    public float getRotate() {
        return mRotate;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    /**
     * Stored only; this stub draws a flat marker like any other, while the SDK lays it on the
     * map's plane.
     */
    public void setFlat(boolean flat) {
        mFlat = flat;
    }

    public boolean isFlat() {
        return mFlat;
    }

    public void setPerspective(boolean perspective) {
        mPerspective = perspective;
    }

    public boolean isPerspective() {
        return mPerspective;
    }

    public void setClickable(boolean clickable) {
        mClickable = clickable;
    }

    public boolean isClickable() {
        return mClickable;
    }

    public void setYOffset(int yOffset) {
        mYOffset = yOffset;
    }

    public int getYOffset() {
        return mYOffset;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setPeriod(int period) {
        mPeriod = period;
    }

    public int getPeriod() {
        return mPeriod;
    }

    public void setToTop() {
        if (mMap != null) {
            mMap.bringToTop(this);
        }
    }

    public void setAnimation(Animation animation) {
        mAnimation = animation;
    }

    public Animation getAnimation() {
        return mAnimation;
    }

    /** Runs the animation set with setAnimation against this marker. */
    public void startAnimation() {
        if (mAnimation != null) {
            mAnimation.start(this);
        }
    }

    public void cancelAnimation() {
        if (mAnimation != null) {
            mAnimation.cancel();
        }
    }
}
