/*
 * Holds drawn marker bitmaps in one process-wide LRU cache shared by the marker builders, and
 * builds keys that keep variants apart by item, night mode and style.
 */
package map.marker2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.LruCache;

import map.MapItem;

public class MarkerBitmapCache {

    /**
     * sizeOf is not overridden, so LruCache counts entries and keeps up to 1024 bitmaps whatever
     * their pixel size.
     */
    public static final LruCache<String, Bitmap> cache = new LruCache<>(1024);

    public static enum MarkerStyle {
        NORMAL, SELECT, OWN_DEVICE, GROUP, NORMAL_LARGE;
    }

    public static Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    public static String buildCacheKey(Context appContext, MapItem markerData, MarkerStyle style) {
        String nightSuffix = (appContext.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ? "y" : "n";
        return markerData.getKeyString() + ";" + nightSuffix + ";" + style;
    }

    public static void putBitmap(String cacheKey, Bitmap bitmap) {
        cache.put(cacheKey, bitmap);
    }
}
