// Stand-in for com.baidu.mapapi.map.Stroke of the Baidu map SDK (map renderer; outside code the tree
// lacks): an outline width and colour.
package com.baidu.mapapi.map;

public final class Stroke {
    public final int strokeWidth;
    public final int color;

    public Stroke(int width, int color) {
        this.strokeWidth = width <= 0 ? 5 : width;
        this.color = color;
    }
}
