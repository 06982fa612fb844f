// Stand-in for com.baidu.mapapi.map.Projection of the Baidu map SDK (map renderer; outside code the
// tree lacks): converts between screen pixels and points with Web-Mercator arithmetic around the
// current camera.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    static final double TILE = 256.0;

    private final MapStatus mStatus;
    private final int mWidth;
    private final int mHeight;

    Projection(MapStatus status, int width, int height) {
        mStatus = status;
        mWidth = width;
        mHeight = height;
    }

    static double mercX(double lng) {
        return (lng + 180.0) / 360.0;
    }

    static double mercY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private double scale() {
        return TILE * Math.pow(2, mStatus.zoom);
    }

    /**
     * The camera's rotation and overlook are ignored here, so on a rotated or tilted map the
     * points come out elsewhere than in the Baidu SDK, whose projection follows the drawn view.
     */
    public Point toScreenLocation(LatLng p) {
        LatLng c = mStatus.target == null ? new LatLng(0, 0) : mStatus.target;
        double x = (mercX(p.longitude) - mercX(c.longitude)) * scale() + mWidth / 2.0;
        double y = (mercY(p.latitude) - mercY(c.latitude)) * scale() + mHeight / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point p) {
        LatLng c = mStatus.target == null ? new LatLng(0, 0) : mStatus.target;
        double mx = mercX(c.longitude) + (p.x - mWidth / 2.0) / scale();
        double my = mercY(c.latitude) + (p.y - mHeight / 2.0) / scale();
        double lng = mx * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(lat, lng);
    }

    public float metersToEquatorPixels(float meters) {
        return (float) (meters / 40075016.686 * scale());
    }
}
