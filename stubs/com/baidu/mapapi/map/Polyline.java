// Stand-in for com.baidu.mapapi.map.Polyline of the Baidu map SDK (map renderer; outside code the tree
// lacks): a line through points; keeps what the code sets.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {
    List<LatLng> mPoints;
    int mColor = 0xFF000000;
    int mWidth = 5;
    boolean mDottedLine;
    List<BitmapDescriptor> mTextures;

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public void setPoints(List<LatLng> points) {
        mPoints = points;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public List<BitmapDescriptor> getTextureList() {
        return mTextures;
    }

    public boolean isDottedLine() {
        return mDottedLine;
    }

    public void setDottedLine(boolean dotted) {
        mDottedLine = dotted;
    }
}
