// Stand-in for com.baidu.platform.comapi.map.GLTextureView of the Baidu map SDK (map renderer; outside
// code the tree lacks): the texture view a TextureMapView draws into. Keeps the frame rate it is given.
package com.baidu.platform.comapi.map;

import android.content.Context;
import android.view.TextureView;

public class GLTextureView extends TextureView {
    private int mFps = 60;

    public GLTextureView(Context context) {
        super(context);
    }

    public int getFPS() {
        return mFps;
    }

    public void setFPS(int fps) {
        mFps = fps;
    }
}
