/*
 * Receives a marker bitmap once it has been drawn.
 */
package map.marker2;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
