// Stand-in for com.baidu.mapapi.map.MapStatusUpdateFactory of the Baidu map SDK (map renderer; outside
// code the tree lacks): builds camera changes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {
    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate newMapStatus(final MapStatus status) {
        return new MapStatusUpdate((cur, w, h) -> status);
    }

    public static MapStatusUpdate newLatLng(final LatLng target) {
        return new MapStatusUpdate((cur, w, h) -> new MapStatus.Builder(cur).target(target).build());
    }

    public static MapStatusUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new MapStatusUpdate((cur, w, h) -> new MapStatus.Builder(cur).target(target).zoom(zoom).build());
    }

    public static MapStatusUpdate zoomTo(final float zoom) {
        return new MapStatusUpdate((cur, w, h) -> new MapStatus.Builder(cur).zoom(zoom).build());
    }

    public static MapStatusUpdate zoomBy(final float amount) {
        return new MapStatusUpdate((cur, w, h) -> new MapStatus.Builder(cur).zoom(cur.zoom + amount).build());
    }

    public static MapStatusUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static MapStatusUpdate zoomOut() {
        return zoomBy(-1f);
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return newLatLngBounds(bounds, 0, 0, 0, 0);
    }

    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height) {
        return new MapStatusUpdate((cur, w, h) -> fit(cur, bounds, width > 0 ? width : w, height > 0 ? height : h));
    }

    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds, final int paddingLeft, final int paddingTop,
            final int paddingRight, final int paddingBottom) {
        return new MapStatusUpdate((cur, w, h) -> fit(cur, bounds, w - paddingLeft - paddingRight, h - paddingTop - paddingBottom));
    }

    /** Centre on the bounds and pick the largest zoom that shows all of them in a width x height view. */
    static MapStatus fit(MapStatus cur, LatLngBounds bounds, int width, int height) {
        if (bounds == null) {
            return cur;
        }
        float zoom = cur.zoom;
        if (width > 0 && height > 0) {
            double dx = Math.abs(Projection.mercX(bounds.northeast.longitude) - Projection.mercX(bounds.southwest.longitude));
            double dy = Math.abs(Projection.mercY(bounds.northeast.latitude) - Projection.mercY(bounds.southwest.latitude));
            double zx = dx == 0 ? BaiduMap.MAX_ZOOM : Math.log(width / (dx * Projection.TILE)) / Math.log(2);
            double zy = dy == 0 ? BaiduMap.MAX_ZOOM : Math.log(height / (dy * Projection.TILE)) / Math.log(2);
            zoom = (float) Math.max(BaiduMap.MIN_ZOOM, Math.min(BaiduMap.MAX_ZOOM, Math.min(zx, zy)));
        }
        return new MapStatus.Builder(cur).target(bounds.getCenter()).zoom(zoom).build();
    }
}
