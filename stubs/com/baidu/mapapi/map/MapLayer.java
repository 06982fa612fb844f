// Stand-in for com.baidu.mapapi.map.MapLayer of the Baidu map SDK (map renderer; outside code the tree
// lacks): the drawing layers whose order can be switched.
package com.baidu.mapapi.map;

public enum MapLayer {
    MAP_LAYER_OVERLAY, MAP_LAYER_LOCATION, MAP_LAYER_INDOOR_POI, MAP_LAYER_POI_MARKER
}
