// Stand-in for com.baidu.mapapi.animation.ScaleAnimation of the Baidu map SDK (map renderer; outside
// code the tree lacks): scales a marker through the given values. The stand-in keeps no marker scale,
// so it only times the animation and its listener calls.
package com.baidu.mapapi.animation;

import com.baidu.mapapi.map.Marker;

public class ScaleAnimation extends Animation {
    private final float[] mValues;
    private float mCurrent = 1f;

    public ScaleAnimation(float... values) {
        mValues = values == null || values.length == 0 ? new float[]{1f} : values.clone();
    }

    @Override
    void apply(Marker marker, float fraction) {
        mCurrent = Keyframes.at(mValues, fraction);
    }

    public float getCurrentScale() {
        return mCurrent;
    }
}
