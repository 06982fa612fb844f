/*
 * Builds map marker bitmaps by compositing an item's image, clipped to a circle, onto background
 * artwork. loadMarkerBitmap fetches the image through Glide from a URL looked up in
 * DeviceImageCache, and falls back to a default drawable on any error; toCircularBitmap then
 * scales and clips it. Each create*Marker method decodes a background at a quarter of its stored
 * size and places circles and text at fractions of that background's pixel size, so the layout
 * scales with the resource. createMarkerAsync does the work on the calling thread and hands the
 * result to a callback on the main looper.
 */
package map.marker2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.xiaomi.finddevice.FindDeviceResources;

import app.bluetooth.DeviceImageCache;

import app.proxy.Logger;

import map.MapItem;

import map.marker.ExtendedMarker;
import map.marker.MarkerGroup;

public class MarkerBitmaps {

    /**
     * Returns a square bitmap whose pixels outside the inscribed circle are transparent. The
     * diameter is rounded to an even size so the radius is a whole pixel count: 67.0 gives
     * round(33.5)=34, so 68, while 66.9 gives 66. The source is stretched to that square without
     * keeping its aspect ratio.
     */
    public static Bitmap toCircularBitmap(Context context, MapItem itemData, float diameter) {
        // 将直径取为最接近的偶数
        int validDiameter = Math.round(diameter / 2.0f) * 2;

        // 获取原始位图
        Bitmap originalBitmap = loadMarkerBitmap(context, itemData);
        // 缩放位图到目标尺寸
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, validDiameter, validDiameter, true);

        // 创建输出位图
        Bitmap output = Bitmap.createBitmap(validDiameter, validDiameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // 绘制圆形
        float radius = validDiameter / 2f;
        // The opaque circle is drawn first so its alpha acts as the mask. SRC_IN then keeps each
        // source pixel only where this circle already covers the output, so swapping the order or
        // dropping the circle gives an unclipped or empty result.
        canvas.drawCircle(radius, radius, radius, paint);

        // 设置混合模式为SRC_IN，只绘制圆形内的图像
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaledBitmap, 0, 0, paint);

        return output;
    }

    /**
     * Composes the selected-state marker. The icon circle is 0.7234 of the background width,
     * centred horizontally and raised above the vertical centre by half of markerOffsetY. For a
     * 94x108 background the circle is 68 px and its top sits at (108-68-14)/2 = 13.
     */
    public static Bitmap createClickMarker(Context context, ExtendedMarker shareInfoMarker) {
        Bitmap backgroundBitmap = decodeScaledResource(context, FindDeviceResources.Drawable2.marker_click);

        Bitmap resultBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Bitmap markerBitmap = toCircularBitmap(context, shareInfoMarker.getIconDescriptor(), backgroundBitmap.getWidth() * 0.7234042553191489f);
        Canvas resultCanvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setDither(true);

        resultCanvas.drawBitmap(backgroundBitmap, 0, 0, paint);
        float markerOffsetY = backgroundBitmap.getHeight() * 0.12962962962962962962962962962963f;
        resultCanvas.drawBitmap(markerBitmap,
                (backgroundBitmap.getWidth() - markerBitmap.getWidth()) / 2.0f,
                (backgroundBitmap.getHeight() - markerBitmap.getHeight() - markerOffsetY) / 2.0f, paint);
        return resultBitmap;
    }

    /**
     * Composes a cluster marker that shows the first two markers side by side and a count of the
     * rest, so the group needs at least two markers; with five markers the label reads +3. Both
     * circles share the same vertical centre, and the second starts after the first one's width
     * plus a gap of 0.0215 of the background width.
     */
    public static Bitmap createGroupMarker(Context context, MarkerGroup markerGroup) {
        Bitmap backgroundBitmap = decodeScaledResource(context, FindDeviceResources.Drawable2.marker_group);

        Bitmap resultBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        float circleSize = backgroundBitmap.getHeight() * 0.6756756756756757f;
        Bitmap bitmap1 = toCircularBitmap(context, markerGroup.getMarkers().get(0), circleSize);
        Bitmap bitmap2 = toCircularBitmap(context, markerGroup.getMarkers().get(1), circleSize);

        Canvas resultCanvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setDither(true);

        resultCanvas.drawBitmap(backgroundBitmap, 0, 0, paint);
        float item1StartX = backgroundBitmap.getWidth() * 0.06989247311827956989247311827957f;
        float itemStartY = (backgroundBitmap.getHeight() - bitmap1.getHeight()) / 2.0f;
        resultCanvas.drawBitmap(bitmap1, item1StartX, itemStartY, paint);
        float item2StartX = backgroundBitmap.getWidth() * 0.021505376344086021505376344086022f;
        resultCanvas.drawBitmap(bitmap2, item1StartX + item2StartX + bitmap1.getWidth(), itemStartY, paint);
        int size = markerGroup.getMarkers().size() - 2;
        Paint textPaint = new Paint();
        textPaint.setColor(context.getColor(FindDeviceResources.Color2.text_color_black_prue));
        textPaint.setTextSize(backgroundBitmap.getHeight() * 0.24324324324324324324324324324324f);
        textPaint.setAntiAlias(true);
        // With CENTER alignment, textStartX is the horizontal midpoint of the label and textStartY
        // is its baseline, so longer counts grow in both directions around the same point.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        float textStartX = backgroundBitmap.getWidth() * 0.76344086021505376344086021505376f;
        float textStartY = backgroundBitmap.getHeight() * 0.58426966292134831460674157303371f;
        resultCanvas.drawText("+" + size, textStartX, textStartY, textPaint);
        return resultBitmap;
    }

    /**
     * Decodes a drawable resource and shrinks it to a quarter in each dimension using integer
     * division, so 400x540 becomes 100x135. All marker layout fractions apply to this reduced
     * size.
     */
    public static Bitmap decodeScaledResource(Context context, int resId) {
        Bitmap backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        // 缩小为原尺寸的四分之一
        int targetWidth = backgroundBitmap.getWidth() / 4;
        int targetHeight = backgroundBitmap.getHeight() / 4;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(backgroundBitmap, targetWidth, targetHeight, true);
        // The full-size decode is freed at once, since only the scaled copy leaves this method.
        backgroundBitmap.recycle();
        return scaledBitmap;
    }

    /**
     * Composes the plain marker. The icon circle is 0.714 of the background width and is centred
     * on both axes, with no upward shift.
     */
    public static Bitmap createCircleMarker(Context context, ExtendedMarker shareInfoMarker) {
        Bitmap backgroundBitmap = decodeScaledResource(context, FindDeviceResources.Drawable2.marker_circle);

        Bitmap resultBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Bitmap markerBitmap = toCircularBitmap(context, shareInfoMarker.getIconDescriptor(), backgroundBitmap.getWidth() * 0.7142857142857143f);
        Canvas resultCanvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setDither(true);

        resultCanvas.drawBitmap(backgroundBitmap, 0, 0, paint);
        resultCanvas.drawBitmap(markerBitmap,
                (backgroundBitmap.getWidth() - markerBitmap.getWidth()) / 2.0f,
                (backgroundBitmap.getHeight() - markerBitmap.getHeight()) / 2.0f, paint);
        return resultBitmap;
    }

    /**
     * Builds the circle marker and enlarges it by 1.37037, truncating to whole pixels, so a width
     * of 100 becomes 137. The blocking Glide load runs on the calling thread; only delivery is
     * posted to the main looper, so the callback always runs there, after this method has
     * returned.
     */
    public static void createMarkerAsync(Context context, ExtendedMarker shareInfoMarker, BitmapCallback callback) {
        Bitmap markerBitmap = createCircleMarker(context, shareInfoMarker);
        markerBitmap = Bitmap.createScaledBitmap(markerBitmap, (int) (markerBitmap.getWidth() * 1.3703703703703703703703703703704f),
                (int) (markerBitmap.getHeight() * 1.3703703703703703703703703703704f), true);
        Bitmap finalMarkerBitmap = markerBitmap;
        new Handler(Looper.getMainLooper()).post(() -> deliverBitmap(callback, finalMarkerBitmap));
    }

    /**
     * Resolves the item's key to a URL through DeviceImageCache, then blocks on a Glide request at
     * original size, which is what Integer.MIN_VALUE means to Glide. Any exception from the load
     * or the wait returns the default avatar instead.
     */
    public static Bitmap loadMarkerBitmap(Context context, MapItem itemData) {
        String urlKey = itemData.getImageUrlKey();
        String imageUrl = DeviceImageCache.getCachedUrl(urlKey);
        FutureTarget<Bitmap> bitmapFuture = Glide.with(context)
                .asBitmap()
                .load(imageUrl)
                .submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
        try {
            long startTime = SystemClock.elapsedRealtime();
            // The copy is taken before finally clears the request, because clearing lets Glide
            // reuse the bitmap it returned; the copy stays valid for the caller.
            Bitmap originalBitmap = bitmapFuture.get().copy(Bitmap.Config.ARGB_8888, false);
            Logger.log(("get bitmap with glide coast: " + (SystemClock.elapsedRealtime() - startTime)));
            return originalBitmap;
        } catch (Exception e) {
            Logger.log("get bitmap error: " + imageUrl + " " + e);
            return createDefaultBitmap(context);
        } finally {
            // Runs on both success and failure, so the request's resources are released either
            // way.
            Glide.with(context).clear(bitmapFuture);
        }
    }

    /**
     * Rasterises the default user drawable at its intrinsic size; toCircularBitmap later rescales
     * it like any loaded image.
     */
    public static Bitmap createDefaultBitmap(Context context) {
        Drawable drawable = ContextCompat.getDrawable(context, FindDeviceResources.Drawable2.ic_user_default);
        Bitmap originalBitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(originalBitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return originalBitmap;
    }

    /**
     * Called from the Runnable posted in createMarkerAsync, so on that path it runs on the main
     * thread.
     */
    public static void deliverBitmap(BitmapCallback callback, Bitmap bitmap) {
        callback.onBitmapReady(bitmap);
    }
}
