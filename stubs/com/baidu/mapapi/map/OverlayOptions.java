// Stand-in for com.baidu.mapapi.map.OverlayOptions of the Baidu map SDK (map renderer; outside code the
// tree lacks): the settings an overlay is made from.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class OverlayOptions {
    int mZIndex;
    boolean mVisible = true;
    Bundle mExtraInfo;

    abstract Overlay createOverlay();

    Overlay fill(Overlay o) {
        o.mZIndex = mZIndex;
        o.mVisible = mVisible;
        o.mExtraInfo = mExtraInfo;
        return o;
    }
}
