/*
 * Base marker layer for a Baidu map; subclasses supply only getIcon. Each Marker is keyed by its
 * item's name, with its item and last drawn state kept per Marker, so updateMarker can choose a
 * scale animation on a selected/normal switch or a move animation on a position change. Group
 * markers fade in over 300 ms and count as animating until the fade ends or is cancelled, and
 * updates to them are skipped until then. One accuracy circle surrounds the selected single
 * marker, except the user's own device. After release the map is null and adding returns early.
 */
package app.map.marker3;

import android.content.Context;
import android.graphics.Color;
import android.view.animation.DecelerateInterpolator;

import com.baidu.mapapi.animation.AlphaAnimation;
import com.baidu.mapapi.animation.Animation;
import com.baidu.mapapi.animation.ScaleAnimation;
import com.baidu.mapapi.animation.Transformation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.bluetooth.DeviceFidManager;
import app.proxy.Logger;

import com.xiaomi.finddevice.FindDeviceResources;

import util.ScreenUtils;

import map.DeviceItem;
import map.marker.MarkerGroup;
import map.marker.SimpleMarker;

import marker.overlay.MarkerItem;
import marker.overlay.MarkerState;

public abstract class MarkerRenderer implements MarkerLayer{
    protected final Context context;
    protected BaiduMap baiduMap;
    /**
     * One shared accuracy circle; drawing a new one removes the old one.
     */
    private Circle accuracyCircle;
    // 保存所有 Marker 和 MarkerItem 的映射关系
    private final Map<String, Marker> markersById;
    private final Map<Marker, MarkerItem> itemsByMarker;
    /**
     * Last state each Marker was drawn with, which updateMarkerIcon compares against to detect a
     * selected/normal switch.
     */
    private final Map<Marker, MarkerState> stateByMarker;

    /**
     * Names of group markers whose fade-in is still running; the set is synchronized because both
     * the animation listener and the public methods change it.
     */
    private final Set<String> animatingMarkerIds =
            Collections.synchronizedSet(new HashSet<>());

    public MarkerRenderer(Context context, BaiduMap baiduMap) {
        this.context = context;
        this.baiduMap = baiduMap;
        this.markersById = new ConcurrentHashMap<>();
        this.itemsByMarker = new ConcurrentHashMap<>();
        this.stateByMarker = new HashMap<>();
    }

    /**
     * 清除所有 Marker
     */
    private void clearMarkers() {
        // Iterates markersById, so only markers still registered by name are taken off the map.
        for (Map.Entry<String, Marker> entry : markersById.entrySet()) {
            Marker marker = entry.getValue();
            if (marker != null && !marker.isRemoved()) {
                marker.remove();
            }
        }
        markersById.clear();
        stateByMarker.clear();
        itemsByMarker.clear();
    }

    @Override
    public void removeMarker(String markerId) {
        // Dropping the id here means a fade-end callback that arrives later for it finds nothing
        // left to remove.
        if (animatingMarkerIds.remove(markerId)) {
            Logger.debug("GroupMarker [" + markerId + "] removed from animating set during removeMarker");
        }
        Marker marker = markersById.remove(markerId);
        // An unknown id is ignored.
        if (marker == null) return;
        itemsByMarker.remove(marker);
        stateByMarker.remove(marker);
        if (!marker.isRemoved()) {
            marker.remove();
        }
    }

    /**
     * 更新 Marker
     *
     * @param markerItem 要更新的 Marker 项
     */
    @Override
    public void updateMarker(MarkerItem markerItem) {
        // The lookup is by item name, so the item must have been added under the same name; an
        // unknown name is ignored.
        Marker marker = markersById.get(markerItem.getName());
        if (marker != null) {
            // An update to a group that is still fading in is dropped, not queued.
            if (markerItem instanceof MarkerGroup && animatingMarkerIds.contains(markerItem.getName())) {
                Logger.debug("GroupMarker [" + markerItem.getName() + "] is animating, skip updateMarker");
                return;
            }

            // 更新Marker位置
            markersById.put(markerItem.getName(), marker);
            // The new item replaces the old one for this Marker, so getItem returns the latest
            // data.
            itemsByMarker.put(marker, markerItem);

            // The circle is redrawn only for a selected marker that is currently visible;
            // drawAccuracyCircle itself also skips groups and the own device.
            if (markerItem.getState() == MarkerState.SELECTED && marker.isVisible()) {
                drawAccuracyCircle(markerItem);
            }

            // 更新图标和动画
            updateMarkerIcon(marker, markerItem);
        }
    }

    @Override
    public MarkerItem getItem(Marker marker) {
        return itemsByMarker.get(marker);
    }

    @Override
    public void addMarker(MarkerItem marker) {
        // An item without a position is skipped before any options are built.
        if (marker.getPosition() == null) {
            Logger.warn("marker LatLng is null, return");
            return;
        }
        // The options are built before the map check, so getIcon and the HIDDEN-to-NORMAL reset in
        // buildMarkerOptions run even when the map is gone.
        MarkerOptions markerOptions = buildMarkerOptions(marker);

        if (baiduMap == null) {
            Logger.warn("MapView has destroy, return");
            return;
        }

        Marker addedMarker;
        if (marker instanceof MarkerGroup) {
            // 对于组标记，设置初始位置透明，添加动画
            markerOptions.alpha(0.0f);
            addedMarker = (Marker) baiduMap.addOverlay(markerOptions);

            // The group is marked as animating before its fade starts, so any updateMarker that
            // arrives during the 300 ms fade is skipped.
            String markerId = marker.getName();
            animatingMarkerIds.add(markerId);
            Logger.debug("GroupMarker [" + markerId + "] added to animating set, size: " + animatingMarkerIds.size());
            Animation fadeIn = createFadeInAnimation(addedMarker, markerId);
            addedMarker.setAnimation(fadeIn);
            addedMarker.startAnimation();
        } else {
            addedMarker = (Marker) baiduMap.addOverlay(markerOptions);
        }

        // A reused name replaces the name entry; the older Marker stays on the map and in
        // itemsByMarker.
        markersById.put(marker.getName(), addedMarker);
        itemsByMarker.put(addedMarker, marker);
        stateByMarker.put(addedMarker, marker.getState());

        // An item that is added already selected gets the accuracy circle and a 300 ms grow-in
        // from scale 0.
        if (marker.getState() == MarkerState.SELECTED) {
            drawAccuracyCircle(marker);
            Animation scaleAnimation = createScaleAnimation();
            addedMarker.setAnimation(scaleAnimation);
            addedMarker.startAnimation();
        }
    }

    protected MarkerOptions buildMarkerOptions(MarkerItem item) {
        MarkerOptions otps = new MarkerOptions();
        otps.position(item.getPosition());
        // getIcon sees the item's original state, before any HIDDEN reset below.
        otps.icon(getIcon(item));
        // A hidden item is added invisible, and its own state becomes NORMAL, so the anchor and
        // z-index below use NORMAL and stateByMarker records NORMAL.
        if (MarkerState.HIDDEN.equals(item.getState())) {
            otps.visible(false);
            // hidden的情况下需要重新设置回普通，否则无法更新
            item.setState(MarkerState.NORMAL);
        }

        otps.anchor(0.5f, getAnchorV(item));
        // A selected marker draws at z 2, above the accuracy circle at 1; every other marker draws
        // at 0, below it.
        int zIndex = item.getState() == MarkerState.SELECTED ? 2 : 0;
        otps.zIndex(zIndex);
        return otps;
    }

    public void setMarkerZIndex(MarkerItem item, int zIndex) {
        // Acts only on a marker already registered under the item's name, and it also rebinds that
        // marker to the given item.
        Marker marker = markersById.get(item.getName());
        if (marker != null) {
            marker.setZIndex(zIndex);
            markersById.put(item.getName(), marker);
            itemsByMarker.put(marker, item);
        }
    }

    // 在父类 MarkerRenderer 中实现位置更新逻辑
    protected void updateMarkerIcon(Marker marker, MarkerItem markerItem) {
        MarkerState curState = markerItem.getState();
        LatLng newPosition = markerItem.getPosition(); // 可能位置也需要更新
        BitmapDescriptor icon = getIcon(markerItem); // 调用抽象方法

        // A scale animation is needed only when the state flips between NORMAL and SELECTED
        // compared with what the marker last showed. For example, last drawn NORMAL and now
        // SELECTED triggers it, while NORMAL to NORMAL does not, and neither does any change that
        // involves HIDDEN.
        boolean needScaleAnim = (curState == MarkerState.NORMAL && stateByMarker.get(marker) == MarkerState.SELECTED)
                || (curState == MarkerState.SELECTED && stateByMarker.get(marker) == MarkerState.NORMAL);

        // This branch does not apply newPosition; it changes only the icon, z-index, anchor and
        // scale.
        if (needScaleAnim) {
            // Apart from addMarker, this is the only place that writes a new recorded state.
            stateByMarker.put(marker, curState);
            ScaleAnimation scaleAnimation = createScaleAnimation();
            marker.setIcon(icon);
            marker.setZIndex(markerItem.getState() == MarkerState.SELECTED ? 2 : 0);
            marker.setAnchor(0.5f, getAnchorV(markerItem));
            marker.setAnimation(scaleAnimation);
            marker.startAnimation();
        } else {
            // 不需要缩放动画时，直接更新图标
            marker.setIcon(icon);
            // 更新位置（如果位置发生变化）
            if (marker.getPosition() != null && newPosition != null &&
                    !marker.getPosition().equals(newPosition)) {
                // The marker glides from its current position to the new one over 300 ms, and the
                // listener sets the final position when the move ends.
                Animation moveAnimation = createMoveAnimation(marker, newPosition);
                marker.setAnimation(moveAnimation);
                marker.startAnimation();
            }
        }
    }

    protected float getAnchorV(MarkerItem item) {
        // Ownership compares the text before the first ';' of the name with the local fid, so the
        // name "abc;1" matches the fid "abc". A selected marker anchors at 0.94 of the bitmap
        // height, the unselected own device at 0.9074, and every other marker is centred at 0.5.
        String fid = item.getName().split(";")[0];
        if (item.getState() == MarkerState.SELECTED) {
            return 0.94F;
        } else {
            if(fid.equals(DeviceFidManager.getFid(context))) {
                return 0.9074F;
            } else {
                return 0.5F;
            }
        }
    }

    protected void drawAccuracyCircle(MarkerItem marker) {
        if (baiduMap == null) {
            Logger.warn("MapView has destroy, return");
            return;
        }

        // Groups and other non-single items never get a circle, and any existing circle is left in
        // place.
        if (!(marker instanceof SimpleMarker)) {
            return;
        }

        if (marker.getPosition() == null) {
            Logger.warn("marker LatLng is null, return");
            return;
        }

        if (marker.getPosition() == null) {
            if (accuracyCircle != null && !accuracyCircle.isRemoved()) {
                accuracyCircle.remove();
                return;
            }
        }

        // The icon descriptor is cast to DeviceItem, so every SimpleMarker that reaches this line
        // must carry one.
        DeviceItem item = (DeviceItem) marker.getIconDescriptor();
        String fid = item.getDevice().getFid();

        // The old circle is removed before the own-device check, so selecting the own device
        // clears the previous circle without drawing a new one.
        if (null != accuracyCircle && !accuracyCircle.isRemoved()) {
            accuracyCircle.remove();
        }

        if (DeviceFidManager.getFid(context).equals(fid)) {
            return;
        }

        int strokeWidth = ScreenUtils.dpToPx(context, 1.0F);
        // The radius is the marker's rotation value truncated to int, so 42.9 gives 42; zIndex 1
        // places the circle above unselected markers at 0 and below the selected one at 2.
        CircleOptions circle = new CircleOptions()
                .center(marker.getPosition())
                .zIndex(1)
                .radius((int) marker.getRotation())
                .fillColor(context.getColor(FindDeviceResources.Color2.accuracy_circle_color))
                .stroke(new Stroke(strokeWidth, Color.WHITE));
        accuracyCircle = (Circle) baiduMap.addOverlay(circle);
    }

    /**
     * 显示精度圈
     */
    public void showCircle() {
        // Changes only visibility; a circle that was removed or never drawn is left alone.
        if (accuracyCircle != null && !accuracyCircle.isRemoved()) {
            accuracyCircle.setVisible(true);
        }
    }

    /**
     * 隐藏精度圈
     */
    public void hideCircle() {
        if (accuracyCircle != null && !accuracyCircle.isRemoved()) {
            accuracyCircle.setVisible(false);
        }
    }

    /**
     * 展示Marker
     */
    public void showMarker(MarkerItem item) {
        // Looks the marker up by name and changes only its visibility, not the item's state or the
        // maps.
        Marker marker = markersById.get(item.getName());
        if (marker != null && !marker.isRemoved()) {
            marker.setVisible(true);
        }
    }

    /**
     * 隐藏Marker
     */
    public void hideMarker(MarkerItem item) {
        Marker marker = markersById.get(item.getName());
        if (marker != null && !marker.isRemoved()) {
            marker.setVisible(false);
        }
    }

    /**
     * 移除精度圈
     */
    public void removeCircle() {
        if (accuracyCircle != null && !accuracyCircle.isRemoved()) {
            accuracyCircle.remove();
        }
    }

    /**
     * 释放所有资源
     */
    @Override
    public void release() {
        // Clears the markers, the lookup maps and the animating set, then drops the map so that
        // later addMarker and drawAccuracyCircle calls return early; the accuracy circle is left
        // for removeCircle.
        clearMarkers();
        animatingMarkerIds.clear();
        baiduMap = null;
    }

    /**
     * Fades a group marker from alpha 0 to 1 over 300 ms. Ending and cancelling both force full
     * opacity and visibility and remove markerId from the animating set, which lets updateMarker
     * act on that group again.
     */
    private AlphaAnimation createFadeInAnimation(Marker marker, String markerId) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationEnd() {
                // The isRemoved check leaves alone a marker that was removed during the fade.
                if (!marker.isRemoved()) {
                    marker.setAlpha(1f); // 确保最终是完全不透明
                    marker.setVisible(true); // 确保显示
                }
                // 从动画集合中移除
                if (animatingMarkerIds.remove(markerId)) {
                    Logger.debug("GroupMarker [" + markerId + "] animation ended, removed from animating set, size: " + animatingMarkerIds.size());
                }
            }

            @Override
            public void onAnimationCancel() {
                if (!marker.isRemoved()) {
                    marker.setAlpha(1f); // 确保最终是完全不透明
                    marker.setVisible(true); // 确保显示
                }
                // 从动画集合中移除
                if (animatingMarkerIds.remove(markerId)) {
                    Logger.debug("GroupMarker [" + markerId + "] animation cancelled, removed from animating set, size: " + animatingMarkerIds.size());
                }
            }

            @Override
            public void onAnimationRepeat() {
            }
        });
        animation.setDuration(300); // 淡入持续300毫秒
        return animation;
    }

    private Transformation createMoveAnimation(Marker marker, LatLng newPosition) {
        // The start point is read when the animation is created, not when it starts.
        LatLng startPosition = marker.getPosition();

        Transformation animation = new Transformation(startPosition, newPosition);
        animation.setDuration(300); // 动画持续300毫秒
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationEnd() {
                // Only the end callback commits the new position; the cancel callback does
                // nothing.
                if (!marker.isRemoved()) {
                    // 更新Marker的最终位置
                    marker.setPosition(newPosition);
                }
            }

            @Override
            public void onAnimationCancel() {
            }

            @Override
            public void onAnimationRepeat() {
            }

        });

        return animation;
    }

    private ScaleAnimation createScaleAnimation() {
        // Grows from scale 0 to full size over 300 ms, slowing toward the end.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        scaleAnimation.setDuration(300);
        return scaleAnimation;
    }

    public static Set getAnimatingMarkerIds(MarkerRenderer markerRenderer) {
        // Returns the live set, not a copy, so callers see the renderer's animating ids and can
        // change them.
        return markerRenderer.animatingMarkerIds;
    }
}
