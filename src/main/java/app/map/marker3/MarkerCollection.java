/*
 * Manages device and history-point markers, plus a single accuracy circle, on a Baidu map.
 * addHistoryMarker builds options through buildMarkerOptions, adds the overlay, and records it in
 * maps keyed by item name and by marker. updateHistoryMarker later finds the marker by name and
 * restyles it for the item's current state. Icon and anchor depend on whether the item is a
 * SimpleMarker, whether it is selected, and whether the fid before the first ';' in its name
 * equals the local device's fid. release drops the map reference, so map calls must not follow it.
 */
package app.map.marker3;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.animation.DecelerateInterpolator;

import com.baidu.mapapi.animation.ScaleAnimation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Stroke;

import java.util.HashMap;
import java.util.Map;

import util.ScreenUtils;

import app.bluetooth.DeviceFidManager;

import com.xiaomi.finddevice.FindDeviceResources;

import map.marker.SimpleMarker;
import map.marker2.DeviceMarkerBitmaps;
import map.marker2.HistoryMarkerBitmaps;

import marker.overlay.MarkerItem;
import marker.overlay.MarkerState;

public class MarkerCollection {
    protected final Context context;
    protected BaiduMap baiduMap;
    private Circle accuracyCircle;
    // 保存所有 Marker 和 MarkerItem 的映射关系
    private final Map<String, Marker> markersById;
    /**
     * Keyed by the map's Marker objects, so a marker clicked on the map can be traced back to its
     * item.
     */
    private final Map<Marker, MarkerItem> itemsByMarker;
    private final Map<Marker, MarkerState> stateByMarker;

    // Bundle 的唯一标识键
    public static final String KEY_MARKER_TYPE = "marker_type";
    public static final String KEY_HISTORY_MARKER = "history_marker";
    public static final String KEY_HISTORY_INDEX = "history_index";

    public MarkerCollection(
            Context context,
            BaiduMap baiduMap
    ) {
        this.baiduMap = baiduMap;
        this.context = context;
        this.itemsByMarker = new HashMap<>();
        this.stateByMarker = new HashMap<>();
        this.markersById = new HashMap<>();
    }

    /**
     * 绘制精度圈
     *
     * @param markerItem 设备信息
     */
    public void drawAccuracyCircle(MarkerItem markerItem) {
        // Only one accuracy circle exists at a time, so the previous one is removed before
        // drawing.
        if (null != accuracyCircle) {
            accuracyCircle.remove();
        }

        int strokeWidth = ScreenUtils.dpToPx(context, 1.0F);
        // The radius comes from the item's rotation value, truncated to int (35.9 becomes 35). The
        // stroke is 1dp converted to pixels.
        CircleOptions circle = new CircleOptions()
                .center(markerItem.getPosition())
                .zIndex(1)
                .radius((int) markerItem.getRotation())
                .fillColor(context.getColor(FindDeviceResources.Color2.accuracy_circle_color))
                .stroke(new Stroke(strokeWidth, Color.WHITE));
        accuracyCircle = (Circle) baiduMap.addOverlay(circle);
    }

    /**
     * 清除所有 Marker
     */
    public void clearMarkers() {
        // Skipping markers that are already removed avoids removing one twice. All three maps are
        // then emptied.
        for (Marker marker : itemsByMarker.keySet()) {
            if (marker != null && !marker.isRemoved()) {
                marker.remove();
            }
        }
        itemsByMarker.clear();
        stateByMarker.clear();
        markersById.clear();
    }

    /**
     * 获取 Marker 图标
     *
     * @param markerItem 设备信息
     * @return Marker 图标
     */
    private BitmapDescriptor getIcon(MarkerItem markerItem) {
        // The fid is the name's text before the first ';', so "abc;x" gives "abc". A name without
        // ';' is used whole.
        String fid = markerItem.getName().split(";")[0];
        // Selection takes priority over the own-device look. Each branch casts to SimpleMarker, so
        // the item must be one.
        if (markerItem.getState() == MarkerState.SELECTED) {
            return BitmapDescriptorFactory.fromBitmap(
                    DeviceMarkerBitmaps.createClickMarker(context, (SimpleMarker) markerItem)
            );
        }

        if (DeviceFidManager.getFid(context).equals(fid)) {
            return BitmapDescriptorFactory.fromBitmap(
                    DeviceMarkerBitmaps.createOwnDeviceMarker(context, (SimpleMarker) markerItem)
            );
        }
        return BitmapDescriptorFactory.fromBitmap(
                DeviceMarkerBitmaps.createCircleMarker(context, (SimpleMarker) markerItem)
        );
    }


    /**
     * Picks between the selected and normal bitmaps for history location dots.
     */
    private BitmapDescriptor getDotIcon(boolean select) {
        if (select) {
            return BitmapDescriptorFactory.fromBitmap(HistoryMarkerBitmaps.drawHistoryLocationClickMarker(context));
        } else {
            return BitmapDescriptorFactory.fromBitmap(HistoryMarkerBitmaps.drawHistoryLocationMarker(context));
        }
    }

    /**
     * SimpleMarkers sit above dots (z-index 2 vs 1). Dots are always created with the unselected
     * icon and a centred anchor; updateHistoryMarker applies any selected look.
     */
    public MarkerOptions buildMarkerOptions(MarkerItem item) {
        MarkerOptions otps = new MarkerOptions();
        otps.position(item.getPosition());
        if (item instanceof SimpleMarker) {
            otps.zIndex(2);
            otps.anchor(0.5f, getAnchorV(item));
            otps.icon(getIcon(item));
        } else {
            otps.zIndex(1);
            otps.anchor(0.5f, 0.5f);
            otps.icon(getDotIcon(false));
        }
        return otps;
    }


    /**
     * Returns the vertical anchor as a fraction from the icon's top. 0.5 centres the bitmap on the
     * position, while values near 1 put its bottom edge there. For example, a selected
     * SimpleMarker gets 0.94, and an unselected own-device SimpleMarker gets 0.9074.
     */
    private float getAnchorV(MarkerItem item) {
        if (item.getState() == MarkerState.SELECTED) {
            if (item instanceof SimpleMarker) {
                return 0.94F;
            } else {
                return 0.8795F;
            }
        } else {
            String fid = item.getName().split(";")[0];
            if (item instanceof SimpleMarker && fid.equals(DeviceFidManager.getFid(context))) {
                return 0.9074F;
            } else {
                return 0.5F;
            }
        }
    }

    /**
     * 根据 Marker 获取对应的 MarkerItem
     *
     * @param marker 地图上的 Marker
     * @return 对应的 MarkerItem
     */

    public MarkerItem getItem(Marker marker) {
        return itemsByMarker.get(marker);
    }

    /**
     * clearMarkers already empties the maps. Nulling baiduMap makes later add calls unusable.
     */
    public void release() {
        clearMarkers();
        removeCircle();
        this.markersById.clear();
        this.stateByMarker.clear();
        this.itemsByMarker.clear();
        this.baiduMap = null;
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
     * Requires a non-null map. A repeated name replaces the markersById entry, while the earlier
     * marker stays on the map and in itemsByMarker.
     */
    public void addHistoryMarker(MarkerItem item, int index) {
        MarkerOptions options = buildMarkerOptions(item);

        Marker marker = (Marker) baiduMap.addOverlay(options);

        // 创建 Bundle 并设置唯一标识
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MARKER_TYPE, KEY_HISTORY_MARKER);
        bundle.putInt(KEY_HISTORY_INDEX, index);
        marker.setExtraInfo(bundle);

        markersById.put(item.getName(), marker);
        itemsByMarker.put(marker, item);
        stateByMarker.put(marker, item.getState());
    }

    /**
     * An unknown name does nothing. Unlike buildMarkerOptions, the z-index here depends only on
     * selection, so an unselected SimpleMarker drops to 1.
     */
    public void updateHistoryMarker(MarkerItem item) {
        Marker marker = markersById.get(item.getName());
        if (marker != null) {
            markersById.put(item.getName(), marker);
            itemsByMarker.put(marker, item);
            stateByMarker.put(marker, item.getState());

            BitmapDescriptor icon;
            if (item instanceof SimpleMarker) {
                icon = getIcon(item);
            } else {
                icon = getDotIcon(item.getState() == MarkerState.SELECTED);
            }
            marker.setIcon(icon);
            marker.setZIndex(item.getState() == MarkerState.SELECTED ? 2 : 1);
            marker.setAnchor(0.5f, getAnchorV(item));

            // Each update replays a 300 ms grow-in from zero to full size with deceleration.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f);
            scaleAnimation.setInterpolator(new DecelerateInterpolator());
            scaleAnimation.setDuration(300);
            marker.setAnimation(scaleAnimation);
            marker.startAnimation();
        }
    }

    /**
     * HashMap order is unspecified, so if several items are selected, any one of them may be
     * returned. Returns null when none is selected.
     */
    public MarkerItem getSelectedItem() {
        for (Map.Entry<Marker, MarkerItem> entry : itemsByMarker.entrySet()) {
            MarkerItem item = entry.getValue();
            if (item.getState() == MarkerState.SELECTED) {
                return item;
            }
        }
        return null;
    }
}
