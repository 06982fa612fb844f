/*
 * Produces three fixed map images: a history location marker, its selected variant and an overlay
 * line. Each is rasterised from a bundled drawable once, then served from MarkerBitmapCache under
 * a constant key. The two markers are drawn at a quarter of their intrinsic size, while the line
 * keeps its full size. Because the keys do not depend on the context or night mode, the first
 * bitmap drawn is returned for every later call while it stays in the cache. Each method logs its
 * drawing time only on a cache miss, since a hit returns before the timer is read.
 */
package map.marker2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.xiaomi.finddevice.FindDeviceResources;

import app.proxy.Logger;

import compat.ContextPermissions;

public class HistoryMarkerBitmaps {

    /**
     * These keys contain no semicolon, while every key from buildCacheKey does, so the two sets of
     * keys cannot collide in the shared cache.
     */
    public static final String overLineKey = "over_line";
    public static final String historyMarkerKey = "history_location_marker";
    public static final String historyClickMarkerKey = "history_location_click_marker";

    public static Bitmap drawHistoryLocationClickMarker(Context appContext) {
        long startTime = SystemClock.elapsedRealtime();
        Bitmap bitmap = MarkerBitmapCache.getBitmap(historyClickMarkerKey);
        if (bitmap != null) {
            return bitmap;
        }
        Drawable drawable = ContextPermissions.getDrawable(appContext,
                FindDeviceResources.Drawable2.ic_history_location_click_marker);
        // Quarter-size rasterisation: a 160-pixel drawable becomes a 40-pixel bitmap.
        int width = drawable.getIntrinsicWidth() / 4;
        int height = drawable.getIntrinsicHeight() / 4;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw the drawable on the canvas
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        // Stored before logging, so the next call returns this same Bitmap object.
        MarkerBitmapCache.putBitmap(historyClickMarkerKey, bitmap);
        long endTime = SystemClock.elapsedRealtime();
        Logger.logDebug("drawHistoryLocationClickMarker cost: " + (endTime - startTime) + "ms");
        return bitmap;
    }

    public static Bitmap drawHistoryLocationMarker(Context appContext) {
        long startTime = SystemClock.elapsedRealtime();
        Bitmap bitmap = MarkerBitmapCache.getBitmap(historyMarkerKey);
        if (bitmap != null) {
            return bitmap;
        }
        Drawable drawable = ContextPermissions.getDrawable(appContext,
                FindDeviceResources.Drawable2.ic_history_location_marker);
        // Same quarter-size rendering as the selected marker, under its own cache key.
        int width = drawable.getIntrinsicWidth() / 4;
        int height = drawable.getIntrinsicHeight() / 4;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw the drawable on the canvas
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        MarkerBitmapCache.putBitmap(historyMarkerKey, bitmap);
        long endTime = SystemClock.elapsedRealtime();
        Logger.logDebug("drawHistoryLocationMarker cost: " + (endTime - startTime) + "ms");
        return bitmap;
    }

    public static Bitmap drawOverlayLineBitmap(Context appContext) {
        long startTime = SystemClock.elapsedRealtime();
        Bitmap bitmap = MarkerBitmapCache.getBitmap(overLineKey);
        if (bitmap != null) {
            return bitmap;
        }
        // Unlike the two markers, the line is drawn at its full intrinsic width and height.
        Drawable drawable = ContextPermissions.getDrawable(appContext, FindDeviceResources.Drawable2.line);

        // create a bitmap
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        MarkerBitmapCache.putBitmap(overLineKey, bitmap);

        long endTime = SystemClock.elapsedRealtime();
        Logger.logDebug("drawOverlayLineBitmap cost: " + (endTime - startTime) + "ms");
        return bitmap;
    }
}
