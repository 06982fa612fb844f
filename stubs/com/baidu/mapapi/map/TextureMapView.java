// Stand-in for com.baidu.mapapi.map.TextureMapView of the Baidu map SDK (map renderer; outside code the
// tree lacks): the MapView variant that draws through a texture view (here a GLTextureView child that
// keeps its frame rate; drawing is MapView's).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends MapView {
    public TextureMapView(Context context) {
        this(context, null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, true);
    }
}
