// Stand-in for com.baidu.mapapi.map.Circle of the Baidu map SDK (map renderer; outside code the tree
// lacks): a circle on the map; keeps what the code sets.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {
    LatLng mCenter;
    int mRadius;
    int mFillColor = 0xFF000000;
    Stroke mStroke;

    public LatLng getCenter() {
        return mCenter;
    }

    public void setCenter(LatLng center) {
        mCenter = center;
    }

    public int getRadius() {
        return mRadius;
    }

    public void setRadius(int radius) {
        mRadius = radius;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public Stroke getStroke() {
        return mStroke;
    }

    public void setStroke(Stroke stroke) {
        mStroke = stroke;
    }
}
