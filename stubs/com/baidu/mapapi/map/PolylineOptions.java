// Stand-in for com.baidu.mapapi.map.PolylineOptions of the Baidu map SDK (map renderer; outside code
// the tree lacks).
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> mPoints;
    private int mColor = 0xFF000000;
    private int mWidth = 5;
    private boolean mDottedLine;
    private List<BitmapDescriptor> mTextures;

    public PolylineOptions points(List<LatLng> points) {
        mPoints = points == null ? null : new ArrayList<>(points);
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions width(int width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions dottedLine(boolean dotted) {
        mDottedLine = dotted;
        return this;
    }

    /** Images drawn along the line instead of a plain colour. */
    public PolylineOptions customTextureList(List<BitmapDescriptor> textures) {
        mTextures = textures == null ? null : new ArrayList<>(textures);
        return this;
    }

    public PolylineOptions zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    public PolylineOptions visible(boolean visible) {
        mVisible = visible;
        return this;
    }

    public PolylineOptions extraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (mPoints == null || mPoints.size() < 2) {
            throw new IllegalArgumentException("when you add polyline, you must at least supply 2 points");
        }
        Polyline p = new Polyline();
        fill(p);
        p.mPoints = mPoints;
        p.mColor = mColor;
        p.mWidth = mWidth;
        p.mDottedLine = mDottedLine;
        p.mTextures = mTextures;
        return p;
    }
}
