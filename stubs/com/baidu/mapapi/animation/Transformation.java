// Stand-in for com.baidu.mapapi.animation.Transformation of the Baidu map SDK (map renderer; outside
// code the tree lacks): moves a marker along the given points.
package com.baidu.mapapi.animation;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

public class Transformation extends Animation {
    private final LatLng[] mPoints;

    public Transformation(LatLng... points) {
        mPoints = points == null ? new LatLng[0] : points.clone();
    }

    @Override
    void apply(Marker marker, float fraction) {
        if (mPoints.length == 0) {
            return;
        }
        if (mPoints.length == 1) {
            marker.setPosition(mPoints[0]);
            return;
        }
        float pos = fraction * (mPoints.length - 1);
        int i = Math.min((int) pos, mPoints.length - 2);
        float t = pos - i;
        LatLng a = mPoints[i];
        LatLng b = mPoints[i + 1];
        marker.setPosition(new LatLng(a.latitude + (b.latitude - a.latitude) * t,
                a.longitude + (b.longitude - a.longitude) * t));
    }
}
