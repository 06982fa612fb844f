// Stand-in for com.baidu.mapapi.animation.AlphaAnimation of the Baidu map SDK (map renderer; outside
// code the tree lacks): fades a marker through the given alpha values.
package com.baidu.mapapi.animation;

import com.baidu.mapapi.map.Marker;

public class AlphaAnimation extends Animation {
    private final float[] mValues;

    public AlphaAnimation(float... values) {
        mValues = values == null || values.length == 0 ? new float[]{1f} : values.clone();
    }

    @Override
    void apply(Marker marker, float fraction) {
        marker.setAlpha(Keyframes.at(mValues, fraction));
    }
}
