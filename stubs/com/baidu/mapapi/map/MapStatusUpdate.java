// Stand-in for com.baidu.mapapi.map.MapStatusUpdate of the Baidu map SDK (map renderer; outside code
// the tree lacks): a change to the camera, applied to the map's current MapStatus.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    interface Change {
        MapStatus apply(MapStatus current, int width, int height);
    }

    private final Change mChange;

    MapStatusUpdate(Change change) {
        mChange = change;
    }

    MapStatus applyTo(MapStatus current, int width, int height) {
        return mChange.apply(current, width, height);
    }
}
