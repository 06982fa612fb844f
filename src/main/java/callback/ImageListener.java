/*
 * Callback for bitmaps flagged as barcode or not, for errors and for completion.
 */
package callback;

import android.graphics.Bitmap;

public interface ImageListener {
    void onImage(final Bitmap bitmap, final boolean isBarCode);
    void onError(final int code, final String message);
    void onComplete();
}
