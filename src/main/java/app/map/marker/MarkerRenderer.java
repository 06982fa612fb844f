/*
 * Draws map marker bitmaps for devices and people and keeps them in one shared LruCache. The
 * public getters build a cache key and return a cached bitmap when one exists; otherwise they pick
 * a shape-specific builder. Most builders render a background drawable at a quarter of its
 * intrinsic size, then draw a picture fetched through loadParamBitmap on top. The device builders
 * may also add a lost or wipe badge from getLostMarkerIcon or getWipeMarkerIcon. loadParamBitmap
 * waits for Glide to finish, and loadMarkerAsync wraps getMarker and the callback in a task for
 * MarkerExecutor. The only field holding state is the static bitmapCache, which every method here
 * and every caller shares.
 */
package app.map.marker;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.LruCache;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import app.bluetooth.DeviceImageCache;

import app.proxy.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.xiaomi.finddevice.FindDeviceResources;

public class MarkerRenderer {

    /**
     * Prefixes for the badge cache entries. getLostMarkerIcon and getWipeMarkerIcon append the
     * float scale, so a scale of 1.0f becomes the key lost_marker_icon1.0 and each scale gets its
     * own entry.
     */
    public static final String LOST_MARKER_KEY = "lost_marker_icon";
    public static final String WIPE_MARKER_KEY = "wipe_marker_icon";
    /**
     * Fixed cache key for the bitmap built by getOverLine; it carries no night-mode tag.
     */
    public static final String OVER_LINE_KEY = "over_line";

    /**
     * Receives the finished marker from deliverMarker. It is only called when getMarker returned a
     * non-null bitmap, and it runs inside the task given to MarkerExecutor.
     */
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * LruCache's default sizeOf counts each entry as 1, so this limits the cache to 1024 bitmaps
     * regardless of their pixel size.
     */
    public static final int CACHE_SIZE = 1024;
    /**
     * LruCache synchronizes each get and put, but a lookup followed by a draw and a put is not
     * atomic. Two threads may both draw the same key, and the later put replaces the earlier
     * bitmap.
     */
    public static final LruCache<String, Bitmap> bitmapCache = new LruCache<>(CACHE_SIZE);
    /**
     * Fixed keys for the two history markers; unlike the keys from buildCacheKey, they carry no
     * night-mode tag.
     */
    public static final String HISTORY_MARKER_KEY = "history_location_marker";
    public static final String HISTORY_CLICK_MARKER_KEY = "history_location_click_marker";

    /**
     * Always takes the offset layout, for devices and people alike, on the bubble background; the
     * last argument sets the lost or wipe badge to scale 1.
     */
    public static Bitmap createBubbleMarker(Context context, MarkerInfo markerInfo) {
        return createOffsetMarker(context,
                ResourceLoader.DrawableResources.getDrawable(context, FindDeviceResources.Drawable2.marker_bubble),
                markerInfo, 1.8421053f, 2.0526316f, 0.08974359f, 0.22857143f, 0.25641027f, 1f);
    }

    /**
     * CIRCLE uses the normal circle background with badge scale 1. Any other type, in practice
     * CIRCLE_LARGE from getMarker, uses the large background and badge scale 1.3333334.
     */
    public static Bitmap createCircleMarker(Context context, MarkerInfo markerInfo, MarkerType markerType) {
        Drawable drawable;
        float sizeScale;
        if (markerType == MarkerType.CIRCLE) {
            drawable = ResourceLoader.DrawableResources.getDrawable(context, FindDeviceResources.Drawable2.marker_circle);
            sizeScale = 1f;
        } else {
            drawable = ResourceLoader.DrawableResources.getDrawable(context, FindDeviceResources.Drawable2.marker_circle_large);
            sizeScale = 1.3333334f;
        }

        // Devices get the picture fitted inside the circle plus an optional badge. Other markers
        // get a round-cropped picture with no badge, so sizeScale only affects devices.
        if (markerInfo.isDevice()) {
            return createScaledMarker(context, drawable, markerInfo, 1.8421053f, 0.22857143f, 0.17142858f, sizeScale);
        } else {
            return createAvatarMarker(context, drawable, markerInfo);
        }
    }

    /**
     * Device click markers use the offset layout with the larger badge scale; other markers get a
     * smaller round avatar placed near the top.
     */
    public static Bitmap createClickMarker(Context context, MarkerInfo markerInfo) {
        Drawable drawable = ResourceLoader.DrawableResources.getDrawable(context, FindDeviceResources.Drawable2.marker_click);

        if (markerInfo.isDevice()) {
            return createOffsetMarker(context, drawable, markerInfo,
                    1.7407408f, 2f, 0.1388889f, 0.23404256f, 0.2777778f, 1.3333334f);
        } else {
            return createSmallAvatarMarker(context, drawable, markerInfo);
        }
    }

    /**
     * Shows at most two markers side by side in the first two of three equal slots and writes +N
     * in the third when the list is longer. An empty list yields just the background.
     */
    public static Bitmap createStackedGroupMarker(Context context, List<MarkerInfo> markInfos, Drawable drawable) {
        // The quarter size sets the output bitmap; createBitmap throws if the drawable's intrinsic
        // width or height is below 4, because the division then gives 0.
        int baseWidth = drawable.getIntrinsicWidth() / 4;
        int baseHeight = drawable.getIntrinsicHeight() / 4;
        Bitmap bitmap = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        float paddingLeft = baseWidth * 0.11956f;
        float slotWidth = (baseWidth - paddingLeft) / 3;
        int slotHeight = baseHeight;
        // Raising this limit also needs more entries in arr, which is indexed by slot to place the
        // badge.
        int maxMarkerSize = 2;
        int displayCount = Math.min(maxMarkerSize, markInfos.size());
        // Right-edge fractions for the badge in slot 0 and slot 1, measured in from the right side
        // of the bitmap.
        float[] arr = {0.6902174f, 0.39673913f};
        for (int i = 0; i < displayCount; i++) {
            Logger.d("param id " + markInfos.get(i).markerId + " online is " + markInfos.get(i).online);
            // Blocks the calling thread until Glide returns or the fallback icon is drawn.
            Bitmap parsmBitmap = loadParamBitmap(context, markInfos.get(i));

            // A null picture leaves this slot empty; the next marker still goes into its own slot,
            // i + 1.
            if (parsmBitmap == null) {
                continue;
            }

            float paramWidthScale = 0.207f;
            float paramHeightScale = 0.515f;

            // Fits the picture into a box 0.207 of the width by 0.515 of the height, keeping the
            // aspect ratio. Example: with baseWidth 184, height 74 and a 100x200 picture, the
            // ratios are 0.381 and 0.191, so the smaller one gives 19x38.
            float scale = Math.min(baseWidth * paramWidthScale / parsmBitmap.getWidth(), slotHeight * paramHeightScale / parsmBitmap.getHeight());
            int newWidth = (int) (parsmBitmap.getWidth() * scale);
            int newHeight = (int) (parsmBitmap.getHeight() * scale);

            parsmBitmap = Bitmap.createScaledBitmap(parsmBitmap, newWidth, newHeight, true);

            // Centers the picture in its slot and shifts it right by a fraction of the width. With
            // baseWidth 184, slotWidth 54 and newWidth 19, startLeft is 17 plus about 11. After
            // truncation, slot 0 starts at 27 and slot 1 at 81.
            float startLeft = (int) ((slotWidth - newWidth) / 2f) + baseWidth * 0.05978f;
            int left = (int) (startLeft + i * slotWidth);
            int top = (baseHeight - newHeight) / 2;
            canvas.drawBitmap(parsmBitmap, null, new Rect(left, top, left + newWidth, top + newHeight), null);
            // Wipe takes precedence over lost when both are set, and the badge is always drawn at
            // scale 1 here.
            if (markInfos.get(i).wipe || markInfos.get(i).lost) {
                float lost_wipe_icon_base_width = 1f;
                Bitmap icon;
                if (markInfos.get(i).wipe) {
                    icon = getWipeMarkerIcon(context, lost_wipe_icon_base_width);
                } else {
                    icon = getLostMarkerIcon(context, lost_wipe_icon_base_width);
                }
                int iconW = icon.getWidth();
                int iconH = icon.getHeight();
                float iconHeightScale = 0.1891892f;
                // The badge's bottom-right corner is placed at these coordinates, and the badge
                // extends up and left by its own size.
                int iconRight = (int) (baseWidth - (baseWidth * arr[i]));
                int iconBottom = (int) (baseHeight - (baseHeight * iconHeightScale));
                canvas.drawBitmap(icon, null, new Rect(iconRight - iconW, iconBottom - iconH, iconRight, iconBottom), null);
            }

        }

        // 图形排除部分的，只显示数字
        if (markInfos.size() > maxMarkerSize) {
            // The count text uses the resource color, bold and anti-aliased, and is centered on
            // textX.
            Paint paint = new Paint();
            paint.setColor(context.getColor(FindDeviceResources.Color2.text_color_black_prue));
            paint.setTextSize(baseHeight * 0.24324325f);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            // Places the text in the third slot: with paddingLeft 22 and slotWidth 54, textX is
            // about 141.
            float textX = paddingLeft * 1.5f + slotWidth * 2f;
            // Ascent is negative and descent positive, so subtracting their mean from the middle
            // line puts the text's visual center on the bitmap's vertical center.
            float baseline = baseHeight / 2f - (paint.descent() + paint.ascent()) / 2f;

            // Example: five markers give +3, since only two are drawn.
            String extraText = "+" + (markInfos.size() - maxMarkerSize);
            canvas.drawText(extraText, textX, baseline, paint);
        }
        return bitmap;
    }

    /**
     * Uses the same three-slot layout as createStackedGroupMarker, but crops each of the first two
     * pictures to a circle and draws no lost or wipe badge. The count text is plain black.
     */
    public static Bitmap createCircleGroupMarker(Context context, List<MarkerInfo> markInfos, Drawable drawable) {
        int baseWidth = drawable.getIntrinsicWidth() / 4;
        int baseHeight = drawable.getIntrinsicHeight() / 4;
        Bitmap bitmap = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        float paddingLeft = baseWidth * 0.11956522f;
        float slotWidth = (baseWidth - paddingLeft) / 3;
        int maxMarkerSize = 2;
        int displayCount = Math.min(maxMarkerSize, markInfos.size());
        for (int i = 0; i < displayCount; i++) {
            Bitmap parsmBitmap = loadParamBitmap(context, markInfos.get(i));

            // The circle diameter is a fixed fraction of slotWidth, so it shrinks and grows with
            // the group background.
            int size = (int) (slotWidth * 0.9259259f);
            Bitmap circleBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas circleCanvas = new Canvas(circleBitmap);

            Paint circlePaint = new Paint();
            circlePaint.setAntiAlias(true);
            // An opaque circle becomes the mask; anti-aliasing softens its edge.
            circleCanvas.drawCircle(size / 2f, size / 2f, size / 2f, circlePaint);

            // SRC_IN keeps the picture's pixels only where the circle was drawn, so everything
            // outside the circle stays transparent.
            circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Scales by the shorter side so the picture covers the circle, and the longer side
            // overflows and is cropped evenly. Example: size 50 and a 100x200 picture give scale
            // 0.5, a 50x100 image and dy of -25.
            float scale = (float) size / Math.min(parsmBitmap.getWidth(), parsmBitmap.getHeight());
            int newWidth = (int) (parsmBitmap.getWidth() * scale);
            int newHeight = (int) (parsmBitmap.getHeight() * scale);
            int dx = (size - newWidth) / 2;
            int dy = (size - newHeight) / 2;
            circleCanvas.drawBitmap(parsmBitmap, null, new Rect(dx, dy, dx + newWidth, dy + newHeight), circlePaint);

            // Uses the same horizontal placement as the stacked version: centered in slot i and
            // shifted right by a fraction of baseWidth.
            int left = (int) ((slotWidth - size) / 2f + baseWidth * 0.05978f + i * slotWidth);
            int top = (baseHeight - size) / 2;
            canvas.drawBitmap(circleBitmap, left, top, null);
        }

        if (markInfos.size() > maxMarkerSize) {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setTextSize(baseHeight * 0.24324325f);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            float textX = paddingLeft * 1.5f + slotWidth * 2f;
            float baseline = baseHeight / 2f - (paint.descent() + paint.ascent()) / 2f;

            String extraText = "+" + (markInfos.size() - maxMarkerSize);
            canvas.drawText(extraText, textX, baseline, paint);
        }
        return bitmap;
    }

    /**
     * Returns the cached group bitmap or draws and caches a new one. The key lists every marker's
     * key in list order, so the same markers in a different order are drawn and cached separately.
     */
    public static Bitmap getGroupMarker(Context context, List<MarkerInfo> markerInfos) {
        List<String> keys = markerInfos.stream().map(MarkerInfo::getCacheKey).collect(Collectors.toList());
        String cacheKey = buildCacheKey(context, MarkerType.GROUP, keys);

        // A recycled bitmap in the cache counts as a miss and is replaced by a fresh draw.
        Bitmap cachedBitmap = bitmapCache.get(cacheKey);
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            return cachedBitmap;
        }

        Bitmap bitmap = drawGroupMarker(context, markerInfos);
        bitmapCache.put(cacheKey, bitmap);
        Logger.i("draw group marker return " + bitmap);
        return bitmap;
    }

    /**
     * Chooses the style from the first marker only, so a mixed list follows the first marker's
     * kind. An empty list makes get(0) throw.
     */
    public static Bitmap drawGroupMarker(Context context, List<MarkerInfo> markerInfos) {
        Drawable drawable = ResourceLoader.DrawableResources.getDrawable(context, FindDeviceResources.Drawable2.marker_group);
        boolean isDevice = markerInfos.get(0).isDevice();

        if (isDevice) {
            return createStackedGroupMarker(context, markerInfos, drawable);
        } else {
            return createCircleGroupMarker(context, markerInfos, drawable);
        }
    }

    /**
     * Draws the marker once at a quarter of the drawable's intrinsic size and reuses it under a
     * fixed key. Unlike getMarker, it returns the cached bitmap without an isRecycled check.
     */
    public static Bitmap getHistoryClickMarker(Context context) {
        Bitmap cachedBitmap = bitmapCache.get(HISTORY_CLICK_MARKER_KEY);
        if (cachedBitmap != null) {
            return cachedBitmap;
        }

        Drawable drawable = ResourceLoader.DrawableResources.getDrawable(context, FindDeviceResources.Drawable2.ic_history_location_click_marker);
        int baseWidth = drawable.getIntrinsicWidth() / 4;
        int baseHeight = drawable.getIntrinsicHeight() / 4;
        Bitmap bitmap = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        bitmapCache.put(HISTORY_CLICK_MARKER_KEY, bitmap);
        return bitmap;
    }

    /**
     * Follows the same draw-once-and-cache path as getHistoryClickMarker, using the plain history
     * drawable.
     */
    public static Bitmap getHistoryMarker(Context context) {
        Bitmap cachedBitmap = bitmapCache.get(HISTORY_MARKER_KEY);
        if (cachedBitmap != null) {
            return cachedBitmap;
        }

        Drawable drawable = ResourceLoader.DrawableResources.getDrawable(context, FindDeviceResources.Drawable2.ic_history_location_marker);
        int baseWidth = drawable.getIntrinsicWidth() / 4;
        int baseHeight = drawable.getIntrinsicHeight() / 4;
        Bitmap bitmap = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        bitmapCache.put(HISTORY_MARKER_KEY, bitmap);
        return bitmap;
    }

    /**
     * Builds the lost badge at a third of the intrinsic size, then scales it by base_width and
     * caches it per scale. Example: an intrinsic width of 90 gives 30, and base_width 1.3333334
     * turns that into 40.
     */
    public static Bitmap getLostMarkerIcon(Context context, float base_width) {
        String wipCacheKey = LOST_MARKER_KEY + base_width;
        Bitmap cacheBitmap = bitmapCache.get(wipCacheKey);
        if (cacheBitmap != null) {
            return cacheBitmap;
        }

        Drawable drawable = ResourceLoader.DrawableResources.getDrawable(context, FindDeviceResources.Drawable2.ic_lost_marker);
        int baseWidth = drawable.getIntrinsicWidth() / 3;
        int baseHeight = drawable.getIntrinsicHeight() / 3;
        Bitmap bitmap = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        // The third-size bitmap only serves as the source for this scaled copy. Because the key
        // already includes base_width, different scales never share an entry.
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (baseWidth * base_width), (int) (baseHeight * base_width), true);
        bitmapCache.put(wipCacheKey, bitmap);
        return bitmap;
    }

    /**
     * Looks up the single-marker key, treating a recycled bitmap as a miss, then builds the shape
     * for markerType. GROUP has no case in the switch, so it yields null, which is neither cached
     * nor replaced.
     */
    public static Bitmap getMarker(Context context, MarkerType markerType, MarkerInfo markerInfo) {
        String cacheKey = buildCacheKey(context, markerType, Collections.singletonList(markerInfo.getCacheKey()));
        Bitmap cachedBitmap = bitmapCache.get(cacheKey);
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            Logger.i("draw marker return " + cachedBitmap);
            return cachedBitmap;
        }

        Bitmap bitmap = null;
        switch (markerType) {
            case CIRCLE:
            case CIRCLE_LARGE:
                bitmap = createCircleMarker(context, markerInfo, markerType);
                break;
            case BUBBLE:
                bitmap = createBubbleMarker(context, markerInfo);
                break;
            case CLICK:
                bitmap = createClickMarker(context, markerInfo);
                break;
        }

        if (bitmap != null) {
            bitmapCache.put(cacheKey, bitmap);
        }
        Logger.i("draw marker return " + bitmap);
        return bitmap;
    }

    /**
     * Wraps deliverMarker in a task handed to MarkerExecutor under the name drawMarkerAsync. The
     * bitmap arrives only through callback, never as a return value.
     */
    public static void loadMarkerAsync(Context context, MarkerType markerType, MarkerInfo markerInfo, BitmapCallback callback) {
        MarkerExecutor.executeNamed(() -> deliverMarker(context, markerType, markerInfo, callback), "drawMarkerAsync");
    }

    /**
     * Draws the background at quarter size and centers the fitted picture on it. It can add a lost
     * or wipe badge whose bottom-right corner sits iconWidthScale and iconHeightScale fractions in
     * from the right and bottom. When the picture is null, only the background is returned.
     */
    public static Bitmap createScaledMarker(Context context, Drawable drawable, MarkerInfo markerInfo, float paramWidthScale, float iconWidthScale, float iconHeightScale, float wipBaseWidth) {
        int baseWidth = drawable.getIntrinsicWidth() / 4;
        int baseHeight = drawable.getIntrinsicHeight() / 4;
        Bitmap bitmap = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        Logger.d("param id " + markerInfo.markerId + " online is " + markerInfo.online);
        Bitmap parsmBitmap = loadParamBitmap(context, markerInfo);
        if (parsmBitmap == null) {
            return bitmap;
        }

        // paramWidthScale divides both axes, so the picture fits a box of baseWidth/p by
        // baseHeight/p. Example: a 76x76 base with p 1.8421053 gives a box of about 41 pixels, and
        // a 100x200 picture scales by about 0.206 to 20x41.
        float scale = Math.min(baseWidth / paramWidthScale / parsmBitmap.getWidth(), baseHeight / paramWidthScale / parsmBitmap.getHeight());
        int newWidth = (int) (parsmBitmap.getWidth() * scale);
        int newHeight = (int) (parsmBitmap.getHeight() * scale);
        int left = (baseWidth - newWidth) / 2;
        int top = (baseHeight - newHeight) / 2;
        parsmBitmap = Bitmap.createScaledBitmap(parsmBitmap, newWidth, newHeight, true);
        canvas.drawBitmap(parsmBitmap, null, new Rect(left, top, left + newWidth, top + newHeight), null);

        // Wipe wins when both flags are set; wipBaseWidth sets the badge scale and also selects
        // its cache entry.
        if (markerInfo.wipe || markerInfo.lost) {
            Bitmap icon;
            if (markerInfo.wipe) {
                icon = getWipeMarkerIcon(context, wipBaseWidth);
            } else {
                icon = getLostMarkerIcon(context, wipBaseWidth);
            }

            int iconW = icon.getWidth();
            int iconH = icon.getHeight();
            int iconRight = (int) (baseWidth - (baseWidth * iconWidthScale));
            int iconBottom = (int) (baseHeight - (baseHeight * iconHeightScale));
            canvas.drawBitmap(icon, null, new Rect(iconRight - iconW, iconBottom - iconH, iconRight, iconBottom), null);
        }
        return bitmap;
    }

    /**
     * Crops the picture to a circle about 71 percent of the base width and centers it on the
     * background; no badge is drawn.
     */
    public static Bitmap createAvatarMarker(Context context, Drawable drawable, MarkerInfo markerInfo) {
        int baseWidth = drawable.getIntrinsicWidth() / 4;
        int baseHeight = drawable.getIntrinsicHeight() / 4;
        Bitmap bitmap = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, baseWidth, baseHeight);
        drawable.draw(canvas);

        // Example: a base width of 84 gives a diameter of 60.
        int diameter = (int) (baseWidth * 0.71428573f);
        Bitmap circleBitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas circleCanvas = new Canvas(circleBitmap);

        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circleCanvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, circlePaint);

        // This is the same SRC_IN circle mask as in createCircleGroupMarker, so only pixels inside
        // the circle survive.
        circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Bitmap originalAvatar = loadParamBitmap(context, markerInfo);
        // Covers the circle by scaling the shorter side to the diameter and centering the result,
        // so the longer side is cropped.
        float scale = (float) diameter / Math.min(originalAvatar.getWidth(), originalAvatar.getHeight());
        int newWidth = (int) (originalAvatar.getWidth() * scale);
        int newHeight = (int) (originalAvatar.getHeight() * scale);
        int dx = (diameter - newWidth) / 2;
        int dy = (diameter - newHeight) / 2;
        circleCanvas.drawBitmap(originalAvatar, null, new Rect(dx, dy, dx + newWidth, dy + newHeight), circlePaint);

        // Integer division centers the circle, and any odd leftover pixel goes to the right and
        // bottom.
        canvas.drawBitmap(circleBitmap, (baseWidth - diameter) / 2, (baseHeight - diameter) / 2, null);
        return bitmap;
    }

    /**
     * Works like createScaledMarker, but with separate width and height divisors. The picture is
     * also raised above a bottom strip whose height is paramSpaceScale of the base height.
     */
    public static Bitmap createOffsetMarker(Context context, Drawable drawable, MarkerInfo markerInfo, float paramWidthScale, float paramHeightScale, float paramSpaceScale, float iconWidthScale, float iconHeightScale, float wipBaseWidth) {
        int baseWidth = drawable.getIntrinsicWidth() / 4;
        int baseHeight = drawable.getIntrinsicHeight() / 4;
        Bitmap bitmap = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        Logger.d("param id " + markerInfo.markerId + " online is " + markerInfo.online);
        Bitmap parsmBitmap = loadParamBitmap(context, markerInfo);
        if (parsmBitmap == null) {
            return bitmap;
        }

        float scale = Math.min(baseWidth / paramWidthScale / parsmBitmap.getWidth(), baseHeight / paramHeightScale / parsmBitmap.getHeight());
        int newWidth = (int) (parsmBitmap.getWidth() * scale);
        int newHeight = (int) (parsmBitmap.getHeight() * scale);
        int left = (baseWidth - newWidth) / 2;
        // Centers the picture within the area above the strip. Example: baseHeight 100, newHeight
        // 40 and paramSpaceScale 0.08974359 give (100 - 40 - 8.97) / 2, which truncates to 25.
        int top = (int) ((baseHeight - newHeight - (baseHeight * paramSpaceScale)) / 2);
        parsmBitmap = Bitmap.createScaledBitmap(parsmBitmap, newWidth, newHeight, true);
        canvas.drawBitmap(parsmBitmap, null, new Rect(left, top, left + newWidth, top + newHeight), null);

        if (markerInfo.wipe || markerInfo.lost) {
            Bitmap icon;
            if (markerInfo.wipe) {
                icon = getWipeMarkerIcon(context, wipBaseWidth);
            } else {
                icon = getLostMarkerIcon(context, wipBaseWidth);
            }
            int iconW = icon.getWidth();
            int iconH = icon.getHeight();
            int iconRight = (int) (baseWidth - (baseWidth * iconWidthScale));
            int iconBottom = (int) (baseHeight - (baseHeight * iconHeightScale));
            canvas.drawBitmap(icon, null, new Rect(iconRight - iconW, iconBottom - iconH, iconRight, iconBottom), null);
        }
        return bitmap;
    }

    /**
     * Uses the same circle crop as createAvatarMarker with a diameter about 72 percent of the
     * width, but pins the circle near the top instead of centering it vertically.
     */
    public static Bitmap createSmallAvatarMarker(Context context, Drawable drawable, MarkerInfo markerInfo) {
        int baseWidth = drawable.getIntrinsicWidth() / 4;
        int baseHeight = drawable.getIntrinsicHeight() / 4;
        Bitmap bitmap = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, baseWidth, baseHeight);
        drawable.draw(canvas);

        int diameter = (int) (baseWidth * 0.7234042f);
        Bitmap circleBitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas circleCanvas = new Canvas(circleBitmap);

        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circleCanvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, circlePaint);

        circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Bitmap originalAvatar = loadParamBitmap(context, markerInfo);
        float scale = (float) diameter / Math.min(originalAvatar.getWidth(), originalAvatar.getHeight());
        int newWidth = (int) (originalAvatar.getWidth() * scale);
        int newHeight = (int) (originalAvatar.getHeight() * scale);
        int dx = (diameter - newWidth) / 2;
        int dy = (diameter - newHeight) / 2;
        circleCanvas.drawBitmap(originalAvatar, null, new Rect(dx, dy, dx + newWidth, dy + newHeight), circlePaint);

        // The top offset is a fixed fraction of the base height rather than the centered position
        // used by createAvatarMarker.
        canvas.drawBitmap(circleBitmap, (baseWidth - diameter) / 2, (int) (baseHeight * 0.12037037f), null);
        return bitmap;
    }


    /**
     * Unlike the marker builders, the line keeps the drawable's full intrinsic size; it is drawn
     * once and then reused from the cache under OVER_LINE_KEY.
     */
    public static Bitmap getOverLine(Context context) {
        Bitmap cacheBitmap = bitmapCache.get(OVER_LINE_KEY);
        if (cacheBitmap != null) {
            return cacheBitmap;
        }

        Drawable drawable = ResourceLoader.DrawableResources.getDrawable(context, FindDeviceResources.Drawable2.line);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        bitmapCache.put(OVER_LINE_KEY, bitmap);

        return bitmap;
    }

    /**
     * Mirrors getLostMarkerIcon for the wipe badge: a third of the intrinsic size, scaled by
     * base_width, cached per scale under the wipe prefix.
     */
    public static Bitmap getWipeMarkerIcon(Context context, float base_width) {
        String wipCacheKey = WIPE_MARKER_KEY + base_width;
        Bitmap cacheBitmap = bitmapCache.get(wipCacheKey);
        if (cacheBitmap != null) {
            return cacheBitmap;
        }

        Drawable drawable = ResourceLoader.DrawableResources.getDrawable(context, FindDeviceResources.Drawable2.ic_wipe_marker);
        int baseWidth = drawable.getIntrinsicWidth() / 3;
        int baseHeight = drawable.getIntrinsicHeight() / 3;
        Bitmap bitmap = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (baseWidth * base_width), (int) (baseHeight * base_width), true);
        bitmapCache.put(wipCacheKey, bitmap);
        return bitmap;
    }

    /**
     * Fetches the owner's picture through Glide at its original size and waits for it. Any
     * exception from the load falls back to getDefaultIcon, so a failed fetch returns a drawn
     * placeholder instead of throwing.
     */
    public static Bitmap loadParamBitmap(Context context, MarkerInfo markerInfo) {
        // The URL comes from DeviceImageCache by owner key and is passed to Glide unchanged.
        String url = DeviceImageCache.getCachedUrl(markerInfo.getOwnerKey());

        FutureTarget<Bitmap> futureTarget = Glide.with(context)
                .asBitmap().load(url)
                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        try {
            long coastTime = SystemClock.elapsedRealtime();
            // get() waits with no timeout, so the call lasts as long as Glide's load.
            Bitmap bitmap = futureTarget.get();
            coastTime = SystemClock.elapsedRealtime() - coastTime;
            Logger.d("get bitmap with glide coast: " + coastTime);
            // Copies the pixels before the finally block clears the target, because clearing hands
            // Glide's bitmap back to Glide. The immutable copy belongs to the caller.
            return bitmap.copy(Bitmap.Config.ARGB_8888, false);
        } catch (Exception e) {
            Logger.d("get bitmap error: " + url + " " + e);
            return getDefaultIcon(context, markerInfo);
        } finally {
            // Runs on both the success and fallback paths, so the request is released either way.
            Glide.with(context).clear(futureTarget);
        }
    }

    /**
     * The key is the type name, the marker keys joined by underscores, and y or n for night mode,
     * so light and dark themes get separate bitmaps. Example: CIRCLE with one key k in night mode
     * gives CIRCLE_k_y.
     */
    public static String buildCacheKey(Context context, MarkerType markerType, List<String> markerList) {
        // Only the night bits of uiMode are compared, and any value other than UI_MODE_NIGHT_YES,
        // including undefined, counts as day.
        int currentMode = context.getResources().getConfiguration().uiMode;
        boolean isNight = (currentMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

        String nightModeTag = isNight ? "y" : "n";
        return markerType.name() + "_" + String.join("_", markerList) + "_" + nightModeTag;
    }

    /**
     * Draws a type-specific placeholder at the drawable's full intrinsic size. Nothing is cached,
     * so each failed load draws a new one.
     */
    public static Bitmap getDefaultIcon(Context context, MarkerInfo markerInfo) {
        int drawableId;
        switch (markerInfo.type) {
            // The default label falls through to the phone case, so any type other than DEVICE_PAD
            // and FAMILY gets the phone placeholder.
            default:
            case DEVICE_PHONE:
                drawableId = FindDeviceResources.Drawable2.ic_phone_default;
                break;
            case DEVICE_PAD:
                drawableId = FindDeviceResources.Drawable2.ic_pad_default;
                break;
            case FAMILY:
                drawableId = FindDeviceResources.Drawable2.ic_user_default;
                break;
        }
        Drawable drawable = ResourceLoader.DrawableResources.getDrawable(context, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Skips the callback when getMarker returns null, as it does for GROUP, or when callback
     * itself is null.
     */
    public static void deliverMarker(Context context, MarkerType markerType, MarkerInfo markerInfo, BitmapCallback callback) {
        Bitmap bitmap = getMarker(context, markerType, markerInfo);
        if (bitmap != null && callback != null) {
            callback.onBitmapLoaded(bitmap);
        }
    }

    /**
     * Group bitmaps are keyed with GROUP through getGroupMarker, while getMarker has no branch for
     * it.
     */
    public enum MarkerType {
        CIRCLE,
        BUBBLE,
        CLICK,
        GROUP,
        CIRCLE_LARGE;

        /**
         * Returns a new array on each call, in declaration order, so a caller may change it
         * without affecting other callers.
         */
        public static MarkerType[] all() {
            return new MarkerType[]{CIRCLE, BUBBLE, CLICK, GROUP, CIRCLE_LARGE};
        }
    }

}
