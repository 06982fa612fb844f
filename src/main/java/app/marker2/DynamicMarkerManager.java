/*
 * Keeps a synchronized list of device items built from FDevice data and turns it into
 * distance-grouped map markers through the MarkerManager base class. New lists arrive through
 * setDeviceList. While enabled is set, the replacement is posted to the handler at once and
 * enabled is cleared. Otherwise the list is parked in pendingDevices and scheduleUpdate is called,
 * so that performUpdate applies it later. updateMarkers groups every device except the selected
 * one, adds the selected device back on its own, and hands the result to updateMarkerData, with an
 * atomic flag turning away overlapping calls.
 */
package app.marker2;

import android.content.Context;
import android.os.SystemClock;

import com.baidu.mapapi.map.BaiduMap;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.ui.map.MapConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import app.map.marker2.DeviceMarkerUtils;
import app.proxy.Logger;
import map.DeviceItem;
import map.MapItem;
import map.marker.BaseMarker;
import map.marker.MarkerGroup;
import map.marker.SimpleMarker;
import app.map.marker3.DeviceMarkerCollection;
import marker.overlay.MarkerItem;

public abstract class DynamicMarkerManager extends MarkerManager<DeviceWithComponent> {
    // 防止 updateMarkers 重复执行
    public final AtomicBoolean updating = new AtomicBoolean(false);

    /**
     * Current device items; every update rebuilds the marker groups from this list, and findDevice
     * searches it.
     */
    public final List<DeviceItem> markers = Collections.synchronizedList(new ArrayList<>());
    /**
     * Latest list waiting for performUpdate; each delayed setDeviceList call overwrites it, so
     * only the last list is applied, and it goes back to null once applied.
     */
    public List<FDevice> pendingDevices;

    public DynamicMarkerManager(Context context, BaiduMap baiduMap, int initialTab) {
        super(context, baiduMap, initialTab, new DeviceMarkerCollection(context, baiduMap));
    }

    @Override
    public BaseMarker createMarkerWrapper(MarkerItem marker) {
        // The items this manager holds are SimpleMarker instances, so the wrapper is the item
        // itself, cast; any other MarkerItem type throws ClassCastException.
        return (SimpleMarker) marker;
    }

    @Override
    public BaseMarker createMarkerFromData(MapItem markerData){
        return new SimpleMarker((DeviceItem) markerData);
    }

    @Override
    public List<DeviceWithComponent> getGroupDevices(MarkerGroup groupMarker) {
        List<DeviceWithComponent> devices = new ArrayList<>();
        for (MapItem markerData : groupMarker.getMarkers()) {
            devices.add(((DeviceItem) markerData).getDeviceWithComponent());
        }
        return devices;
    }

    @Override
    public void performUpdate() {
        // Returns without work when nothing is pending; the grouping distance comes from the map's
        // current scale, so the groups match the present zoom.
        if (pendingDevices != null) {
            Logger.info(TAG, "executing delayed update");
            markers.clear();
            markers.addAll(DeviceMarkerUtils.createDeviceMarkers(context, pendingDevices));
            updateMarkers(MapConfig.getScaleDistance(baiduMap));
            pendingDevices = null;
            lastUpdateTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public boolean updateMarkers(int distance) {
        // 使用原子布尔值实现锁，防止重复执行
        if (!updating.compareAndSet(false, true)) {
            Logger.info(TAG, "dynamicMarkers is already running, skip this call");
            return false;  // 如果已经在执行，直接跳过
        }

        try {
            // 操作 dynamicMarkers
            MarkerItem selectedMarker = getSelectedMarker();
            List<MapItem> targetAllDevices = collectMarkers(selectedMarker, distance);

            // 标记并添加选中的 Marker
            if (selectedMarker != null && findDevice(selectedMarker.getName()) != null) {
                MapItem selectedMarkerData = DeviceMarkerUtils.createDeviceMarkerData(context, findDevice(selectedMarker.getName()));
                if (selectedMarkerData.getLocation() != null) {
                    targetAllDevices.add(selectedMarkerData);
                }
            }

            // 更新数据
            updateMarkerData(targetAllDevices);

            // 检查目标标记是否存在
            for (MapItem item : targetAllDevices) {
                if (item.getId().equals(selectedMarkerId)) {
                    return false;
                }
            }
            return true;
        } finally {
            // 任务完成，更新完成标志
            updating.set(false);
            // Because the flag is reset in finally, an exception inside the update does not block
            // every later update.
            Logger.info(TAG, "dynamicMarkers execution completed");
        }
    }

    public void releaseCache() {
        // Empties the shared marker bitmap cache; restoreCache calls updateOverlays to redraw
        // afterwards.
        map.marker2.MarkerBitmapCache.cache.evictAll();
    }

    public void restoreCache() {
        updateOverlays();
    }

    /**
     * 根据deviceId查找设备
     */
    @Override
    public DeviceWithComponent findDevice(String markerId) {
        // Matches ids ignoring case and returns the first hit, or null when no item matches.
        for (DeviceItem deviceItem : markers) {
            if (deviceItem.getId().equalsIgnoreCase(markerId)) {
                return deviceItem.getDeviceWithComponent();
            }
        }
        return null;
    }

    /**
     * 按聚合距离获取除选中标记外的设备信息数据
     */
    public final List<MapItem> collectMarkers(MarkerItem selectedMarker, int distance) {
        // With no selection all items are grouped; otherwise the item whose id equals the selected
        // marker's name, compared case-sensitively, is filtered out first.
        if (selectedMarker == null) {
            return DeviceMarkerUtils.groupMarkersByDistance(markers, distance);
        } else {
            List<DeviceItem> otherMarkers = markers.stream()
                    .filter(markerItem -> isOtherMarker(selectedMarker, markerItem))
                    .collect(Collectors.toList());
            return DeviceMarkerUtils.groupMarkersByDistance(otherMarkers, distance);
        }
    }

    public static boolean isOtherMarker(MarkerItem selectedMarker, DeviceItem markerItem) {
        return !markerItem.getId().equals(selectedMarker.getName());
    }

    /**
     * 替换设备信息列表并刷新标记
     */
    public final void replaceMarkers(List devices, int distance){
        // Rebuilds the list from the raw devices, then regroups; setDeviceList runs this through
        // the handler.
        markers.clear();
        markers.addAll(DeviceMarkerUtils.createDeviceMarkers(context, devices));
        updateMarkers(distance);
    }

    /**
     * 更新设备信息列表
     */
    public void setDeviceList(List<FDevice> newDevices, int distance) {
        // newDevices must not be null, since its size is read here first.
        Logger.info(TAG, "updateDeviceList: " + newDevices.size());

        // enabled acts as a one-shot pass: the first list goes through immediately and clears it,
        // and later lists take the delayed path while it stays false.
        if (enabled) {
            // 直接更新
            handler.post(() -> replaceMarkers(newDevices, distance));
            lastUpdateTime = SystemClock.elapsedRealtime();
            enabled = false;
        } else {
            // 延迟更新
            pendingDevices = new ArrayList<>(newDevices);
            scheduleUpdate();
        }
    }

}
