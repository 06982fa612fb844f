/*
 * Builds map marker bitmaps. Each marker starts from a background drawable drawn at a quarter of
 * its intrinsic size. On top of that go a device image, loaded synchronously through Glide with
 * drawable fallbacks, and a wipe or lost badge when offline find or phone find is on.
 * createCircleMarker, loadLargeCircleMarker, createClickMarker and createOwnDeviceMarker are
 * presets that pass fixed fractions into drawDeviceMarker or drawDeviceMarkerWithOffset.
 * createGroupMarker places up to two device images and a "+N" count. Every builder that draws a
 * device image blocks its calling thread until loadMarkerBitmap returns, and only
 * createOwnDeviceMarker uses MarkerBitmapCache.
 */
package map.marker2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;

import java.util.List;

import app.bluetooth.DeviceImageCache;

import app.proxy.Logger;

import map.DeviceItem;
import map.UrlItem;
import map.marker.MarkerGroup;
import map.marker.SimpleMarker;

import compat.ContextPermissions;

/**
 * Draws marker bitmaps for single devices and device groups.
 */
public class DeviceMarkerBitmaps {

    //region group marker
    public static Bitmap createGroupMarker(Context context, MarkerGroup markerGroup) {
        // Precondition: the first two entries must be DeviceItem instances, because they are cast
        // to DeviceItem below.
        List<?> markers = markerGroup.getMarkers();
        Drawable background = ContextPermissions.getDrawable(context, FindDeviceResources.Drawable2.device_group_marker);
        // The canvas is a quarter of the drawable's intrinsic size, and the background is
        // stretched onto it. For example, a 400x296 drawable gives a 100x74 bitmap.
        int width = background.getIntrinsicWidth() / 4;
        int height = background.getIntrinsicHeight() / 4;
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);

        int bitmapWidth = canvas.getWidth();
        int bitmapHeight = canvas.getHeight();

        background.setBounds(0, 0, bitmapWidth, bitmapHeight);
        background.draw(canvas);

        // Each device slot is 21.9% of the width and 44.9% of the height. On a 100x74 canvas that
        // is 21.9 by about 33.2 pixels.
        float itemWidth = width * 0.219F;
        float itemHeight = height * 0.449F;

        // Each entry is the distance, as a fraction of the width, from the right edge to the right
        // edge of slot i's badge. On width 100, slot 0's badge ends at x 33 and slot 1's at x 59.
        float[] offsets = new float[]{0.66483516F, 0.4010989F};
        // At most two device images are drawn. The devices beyond them are only counted in the
        // "+N" text.
        int maxItems = Math.min(2, markers.size());

        for (int i = 0; i < maxItems; i++) {
            DeviceItem device = (DeviceItem) markers.get(i);

            Bitmap itemBitmap = loadMarkerBitmap(context, device);
            // A null image skips both the image and the badge for this slot, leaving the bare
            // background there.
            if (itemBitmap == null) continue;

            // Taking the smaller ratio fits the image inside the slot and keeps its aspect ratio.
            // For example, a 200x100 image in a 21.9x33.2 slot gives min(0.1095, 0.332) = 0.1095,
            // which truncates to 21x10.
            float scaleRatio = Math.min(itemWidth / itemBitmap.getWidth(),
                    itemHeight / itemBitmap.getHeight());
            int scaledWidth = (int) (itemBitmap.getWidth() * scaleRatio);
            int scaledHeight = (int) (itemBitmap.getHeight() * scaleRatio);
            int left = 0;
            // Centers vertically in the height minus a 12.3% band at the bottom. With height 74
            // and scaledHeight 10: (74 - 10 - 9.1) / 2 = 27.45, so top is 27.
            int top = (int) ((height - scaledHeight - height * 0.123F) / 2f);

            // Slot 0 is centered in a slot starting at 12.637% of the width. Slot 1 moves right by
            // one slot width plus a 4.39% gap. With width 100 and scaledWidth 21, left is 12 for
            // slot 0 and (int) 38.93 = 38 for slot 1.
            if (i == 0) {
                left = (int) ((int) ((itemWidth - scaledWidth) / 2f) + width * 0.12637F);
            } else {
                float k = 0.0439F;
                left = (int) ((int) ((itemWidth - scaledWidth) / 2f) + width * 0.12637F
                        + i * itemWidth + width * k);
            }

            // The destination Rect matches the scaled size, so drawBitmap does no further
            // resampling.
            Bitmap scaledItem = Bitmap.createScaledBitmap(itemBitmap, scaledWidth, scaledHeight, true);
            canvas.drawBitmap(scaledItem, null,
                    new Rect(left, top, left + scaledWidth, top + scaledHeight), null);

            // Offline find takes priority: a device with both flags gets the wipe icon, never the
            // lost icon. In group markers the badge is always drawn at scale 1.0.
            if (device.isOfflineFindOn() || device.isPhoneFindOn()) {
                Bitmap originBitmap = null;
                if (device.isOfflineFindOn()) {
                    originBitmap = createWipeIcon(context, 1.0f);
                } else {
                    originBitmap = createLostIcon(context, 1.0f);
                }
                int wipeWidth = originBitmap.getWidth();
                int wipeHeight = originBitmap.getHeight();

                // (wipeX, wipeY) is the badge's bottom-right corner, and the Rect extends up and
                // left by the icon size. With height 74, wipeY = (int) (74 - 19.0) = 55.
                int wipeX = (int) (width - offsets[i] * width);
                int wipeY = (int) (height - 0.25675675F * height);

                canvas.drawBitmap(originBitmap, null,
                        new Rect(wipeX - wipeWidth, wipeY - wipeHeight, wipeX, wipeY), null);
            }
        }

        // This counts every marker past the first two, even one whose image was skipped above.
        // Five markers give "+3"; two or fewer give no text.
        int moreCount = markers.size() - 2;
        if (moreCount > 0) {
            Paint paint = new Paint();
            paint.setColor(context.getColor(FindDeviceResources.Color2.text_color_black_prue));
            paint.setTextSize(height * 0.2027027f);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.DEFAULT_BOLD);

            String drawText = "+" + moreCount;

            float x = width * 0.76f;
            // Subtracting half of (descent + ascent) puts the glyphs' vertical center on the
            // midline. The extra shift up by half the 12.3% band matches the image centering
            // above, and the text is centered horizontally at 76% of the width.
            float y = height / 2f - (paint.descent() + paint.ascent()) / 2f - (height * 0.123f) / 2f;

            canvas.drawText(drawText, x, y, paint);
        }

        return resultBitmap;
    }

    /**
     * Rasterizes the lost drawable at a third of its intrinsic size, then rescales it by
     * multiplied. For example, a 90x90 drawable with multiplied 1.3333334 gives 30x30, then 40x40.
     * The multiplier must leave both sides at least one pixel, or createScaledBitmap throws.
     */
    public static Bitmap createLostIcon(Context context, float multiplied) {
        Drawable lostIconDrawable = ContextPermissions.getDrawable(context, FindDeviceResources.Drawable2.ic_lost_map_marker);
        int iconWidth = lostIconDrawable.getIntrinsicWidth() / 3;
        int iconHeight = lostIconDrawable.getIntrinsicHeight() / 3;

        Bitmap tempBitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempBitmap);

        lostIconDrawable.setBounds(0, 0, tempCanvas.getWidth(), tempCanvas.getHeight());
        lostIconDrawable.draw(tempCanvas);

        int multipliedIconWidth = (int) (iconWidth * multiplied);
        int multipliedIconHeight = (int) (iconHeight * multiplied);

        return Bitmap.createScaledBitmap(tempBitmap, multipliedIconWidth, multipliedIconHeight, true);
    }

    //endregion

    //region circle marker

    /**
     * @param wipeOrFindMultiplied scale applied to the wipe or lost icon
     */
    public static Bitmap drawDeviceMarker(
            Context context,
            Drawable background,
            SimpleMarker deviceItemMarker,
            float deviceAvatarScaleWidth,
            float wipeOrFindLeftScale,
            float wipeOrFindBottomScale,
            float wipeOrFindMultiplied) {

        // The marker's icon descriptor must be a DeviceItem. The single divisor
        // deviceAvatarScaleWidth bounds the image in both axes; for example, a 76-pixel bitmap
        // with divisor 1.8421053 gives a 41.26-pixel box.
        DeviceItem deviceItem = (DeviceItem) deviceItemMarker.getIconDescriptor();
        int bitmapWidth = background.getIntrinsicWidth() / 4;
        int bitmapHeight = background.getIntrinsicHeight() / 4;

        // create a bitmap
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw the drawable on the canvas
        background.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        background.draw(canvas);

        Bitmap bitmapTemp = loadMarkerBitmap(context, deviceItem);
        if (bitmapTemp == null) {
            // When no image is available, the bare background is returned with no badge.
            return bitmap;
        }

        // Calculate scale ratio to fit the scaledBitmap within the circle
        float scaleRatio = Math.min((float) bitmapWidth / deviceAvatarScaleWidth / (float) bitmapTemp.getWidth(),
                (float) bitmapHeight / deviceAvatarScaleWidth / (float) bitmapTemp.getHeight());

        int scaledWidth = (int) (bitmapTemp.getWidth() * scaleRatio);
        int scaledHeight = (int) (bitmapTemp.getHeight() * scaleRatio);

        // Centers the image on both axes; integer division drops a leftover odd pixel.
        int left = (bitmapWidth - scaledWidth) / 2;
        int top = (bitmapHeight - scaledHeight) / 2;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmapTemp, scaledWidth, scaledHeight, true);
        canvas.drawBitmap(scaledBitmap, null, new Rect(left, top, left + scaledWidth, top + scaledHeight), null);

        if (deviceItem.isOfflineFindOn() || deviceItem.isPhoneFindOn()) {
            Bitmap originBitmap = null;
            if (deviceItem.isOfflineFindOn()) {
                originBitmap = createWipeIcon(context, wipeOrFindMultiplied);
            } else {
                originBitmap = createLostIcon(context, wipeOrFindMultiplied);
            }
            int wipeWidth = originBitmap.getWidth();
            int wipeHeight = originBitmap.getHeight();
            // The left and bottom scales place the badge's bottom-right corner, measured in from
            // the right and bottom edges. For a 76x76 circle marker this gives (int) (76 - 17.37)
            // = 58 and (int) (76 - 13.03) = 62.
            int wipeLeft = (int) (bitmapWidth - wipeOrFindLeftScale * bitmapWidth);
            int wipeTop = (int) (bitmapHeight - wipeOrFindBottomScale * bitmapHeight);
            canvas.drawBitmap(originBitmap, null, new Rect(wipeLeft - wipeWidth, wipeTop - wipeHeight, wipeLeft, wipeTop), null);
        }

        return bitmap;
    }

    /**
     * draw a circle marker
     */
    public static Bitmap createCircleMarker(Context context, SimpleMarker itemMarker) {

        Drawable background = ContextPermissions.getDrawable(context, FindDeviceResources.Drawable2.marker_circle);

        // Uses the small circle background with the badge at its native third-size scale.
        return drawDeviceMarker(context, background, itemMarker, 1.8421053F, 0.22857143F, 0.17142858F, 1.0F);
    }

    /**
     * draw large marker
     */
    public static void loadLargeCircleMarker(Context context, SimpleMarker deviceItemMarker, BitmapCallback callback) {
        Drawable background = ContextPermissions.getDrawable(context,
                FindDeviceResources.Drawable2.marker_circle_large);

        // The whole drawing, including the blocking Glide load, runs on the caller's thread. Only
        // the callback is posted to the main looper, so it fires on the main thread after this
        // method returns.
        Bitmap bitmap = drawDeviceMarker(context, background, deviceItemMarker, 1.8421053F, 0.22857143F, 0.17142858F,
                1.3333334F);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            deliverBitmap(callback, bitmap);
        });
    }

    /**
     * draw a marker with the selected style
     */
    public static Bitmap drawDeviceMarkerWithOffset(Context context, Drawable background, SimpleMarker deviceItemMarker,
                                                     float deviceAvatarScaleWidth, float deviceAvatarScaleHeight, float deviceAvatarOffsetTopScale,
                                                     float wipeOrFindLeftScale, float wipeOrFindBottomScale, float wipeOrFindMultiplied) {
        // Unlike drawDeviceMarker, width and height get separate fit divisors, and the image is
        // raised by deviceAvatarOffsetTopScale.
        DeviceItem deviceItem = (DeviceItem) deviceItemMarker.getIconDescriptor();
        int bitmapWidth = background.getIntrinsicWidth() / 4;
        int bitmapHeight = background.getIntrinsicHeight() / 4;

        // create a bitmap
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw the drawable on the canvas
        background.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        background.draw(canvas);

        Bitmap bitmapTemp = loadMarkerBitmap(context, deviceItem);
        if (bitmapTemp == null) {
            return bitmap;
        }

        // Calculate scale ratio to fit the scaledBitmap within the circle
        float scaleRatio = Math.min((float) bitmapWidth / deviceAvatarScaleWidth / (float) bitmapTemp.getWidth(),
                (float) bitmapHeight / deviceAvatarScaleHeight / (float) bitmapTemp.getHeight());

        int scaledWidth = (int) (bitmapTemp.getWidth() * scaleRatio);
        int scaledHeight = (int) (bitmapTemp.getHeight() * scaleRatio);

        int left = (bitmapWidth - scaledWidth) / 2;
        // The offset raises the image center. For example, with height 100, scaledHeight 40 and
        // offset 0.1388889: (100 - 40 - 13.89) / 2 = 23.05, so top is 23 instead of 30 when
        // centered.
        int top = (int) ((bitmapHeight - scaledHeight - deviceAvatarOffsetTopScale * bitmapHeight) / 2f);

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmapTemp, scaledWidth, scaledHeight, true);
        canvas.drawBitmap(scaledBitmap, null, new Rect(left, top, left + scaledWidth, top + scaledHeight), null);

        if (deviceItem.isOfflineFindOn() || deviceItem.isPhoneFindOn()) {
            Bitmap originBitmap = null;
            if (deviceItem.isOfflineFindOn()) {
                originBitmap = createWipeIcon(context, wipeOrFindMultiplied);
            } else {
                originBitmap = createLostIcon(context, wipeOrFindMultiplied);
            }
            int wipeWidth = originBitmap.getWidth();
            int wipeHeight = originBitmap.getHeight();

            int wipeLeft = (int) (bitmapWidth - wipeOrFindLeftScale * bitmapWidth);
            int wipeTop = (int) (bitmapHeight - wipeOrFindBottomScale * bitmapHeight);

            canvas.drawBitmap(originBitmap, null,
                    new Rect(wipeLeft - wipeWidth, wipeTop - wipeHeight, wipeLeft, wipeTop), null);
        }

        return bitmap;
    }

    /**
     * draw the select style marker
     */
    public static Bitmap createClickMarker(Context context, SimpleMarker deviceItem) {
        Drawable background = ContextPermissions.getDrawable(context, FindDeviceResources.Drawable2.marker_click);

        // The selected style uses the click background and enlarges the badge by 1.3333334.
        return drawDeviceMarkerWithOffset(context, background, deviceItem, 1.7407408F, 2.0F, 0.1388889F,
                0.23404256F, 0.2777778F, 1.3333334F);
    }


    public static Bitmap createOwnDeviceMarker(Context context, SimpleMarker markerData) {
        // The key combines the context, the icon descriptor and the OWN_DEVICE style. A hit
        // returns the cached bitmap as is, skipping both drawing and the blocking image load.
        String key = MarkerBitmapCache.buildCacheKey(context, markerData.getIconDescriptor(), MarkerBitmapCache.MarkerStyle.OWN_DEVICE);
        Bitmap bitmap = MarkerBitmapCache.getBitmap(key);
        if(bitmap != null) {
            Logger.logInfo("drawThisDeviceMarker return cache");
            return bitmap;
        }
        Drawable background = ContextPermissions.getDrawable(context, FindDeviceResources.Drawable2.marker_bubble);
        bitmap = drawDeviceMarkerWithOffset(context, background, markerData,
                1.8421053F, 2.0526316F, 0.08974359F,
                0.22857143F, 0.25641027F, 1.0F);
        // In this class, only this builder stores results in the cache; the other builders redraw
        // on every call.
        MarkerBitmapCache.putBitmap(key, bitmap);
        return bitmap;
    }

    // endregion

    /**
     * create wipe icon
     */
    public static Bitmap createWipeIcon(Context context, float multiplied) {
        // Same steps as createLostIcon but with the wipe drawable: a third of the intrinsic size,
        // then scaled by multiplied.
        Drawable wipeIconDrawable = ContextPermissions.getDrawable(context, FindDeviceResources.Drawable2.ic_wipe_map_marker);
        int iconWidth = wipeIconDrawable.getIntrinsicWidth() / 3;
        int iconHeight = wipeIconDrawable.getIntrinsicHeight() / 3;

        Bitmap tempBitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempBitmap);

        wipeIconDrawable.setBounds(0, 0, tempCanvas.getWidth(), tempCanvas.getHeight());
        wipeIconDrawable.draw(tempCanvas);

        int multipliedIconWidth = (int) (iconWidth * multiplied);
        int multipliedIconHeight = (int) (iconHeight * multiplied);

        return Bitmap.createScaledBitmap(tempBitmap, multipliedIconWidth, multipliedIconHeight, true);
    }

    // region marker image load
    /**
     * get marker image by glide,
     * blocks until the image is loaded or fails
     */
    public static Bitmap loadMarkerBitmap(Context context, DeviceItem markerData) {
        // key holds the cached URL for the device's image key. Non-UrlItem devices load from it,
        // and both paths print it in the error log.
        String key = "";
        boolean isUrlItem = false;
        FutureTarget<Bitmap> futureTarget;
        {
            // load bitmap with glide
            key = DeviceImageCache.getCachedUrl(markerData.getImageUrlKey());
            if (markerData instanceof UrlItem) {
                isUrlItem = true;
                UrlItem urlItem = (UrlItem) markerData;
                // SIZE_ORIGINAL asks Glide for the full-size image without downsampling; callers
                // scale the result themselves.
                futureTarget = Glide.with(context)
                        .asBitmap()
                        .load(urlItem.getUrl())
                        .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            } else {
                futureTarget = Glide.with(context)
                        .asBitmap()
                        .load(key)
                        .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            }
        }

        try {

            long startTime = SystemClock.elapsedRealtime();
            // get() blocks until the load completes, and a failed load throws into the catch
            // below. The copy keeps the returned bitmap independent of the Glide resource that the
            // finally block clears.
            Bitmap bitmap = futureTarget.get().copy(Bitmap.Config.ARGB_8888, false);
            long endTime = SystemClock.elapsedRealtime();
            // The logged time in milliseconds covers the blocking wait plus the copy.
            Logger.logDebug("draw compId " + markerData.getComponentIdInt()
                    + ", get bitmap with glide coast: " + (endTime - startTime));
            return bitmap;
        } catch (Exception ignore) {
            Logger.logDebug("get bitmap error: " + key + " " + ignore);
        } finally {
            // finally runs after the successful return as well as after a failure, so the Glide
            // request is cleared on both paths.
            Glide.with(context).clear(futureTarget);
        }

        // On failure a UrlItem falls back to the generic tag image, and any other device falls
        // back to the default icon for its device type.
        if (isUrlItem) {
            return createDefaultTagBitmap(context);
        }

        return createDefaultMarkerBitmap(context, markerData);
    }

    public static Bitmap createDefaultMarkerBitmap(Context context, DeviceItem deviceItem) {
        // Drawn at full intrinsic size, unlike the markers; callers fit it into their slot with
        // the same scaling they apply to loaded images.
        Drawable drawable = ContextPermissions.getDrawable(context, DeviceExtensionsKt.getDefaultIconRes(deviceItem.getDeviceWithComponent()));
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;

    }

    public static Bitmap createDefaultTagBitmap(Context context) {
        Drawable drawable = ContextPermissions.getDrawable(context, FindDeviceResources.Drawable2.ic_tag_default);
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private static void deliverBitmap(BitmapCallback target, Bitmap bitmap) {
        // When reached through loadLargeCircleMarker, this runs on the main thread.
        target.onBitmapReady(bitmap);
    }
}
//endregion
