// Stand-in for com.baidu.mapapi.map.Overlay of the Baidu map SDK (map renderer; outside code the tree
// lacks): something drawn on the map; the map keeps it until it is removed.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
    BaiduMap mMap;
    int mZIndex;
    boolean mVisible = true;
    Bundle mExtraInfo;

    public void remove() {
        if (mMap != null) {
            mMap.removeOverlay(this);
            mMap = null;
        }
    }

    public boolean isRemoved() {
        return mMap == null;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setZIndex(int zIndex) {
        mZIndex = zIndex;
    }

    public int getZIndex() {
        return mZIndex;
    }

    public void setExtraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }
}
