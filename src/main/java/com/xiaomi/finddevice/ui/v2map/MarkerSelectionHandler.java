/*
 * Routes a tapped group of map markers to the matching abstract callback and records click
 * statistics; subclasses supply the tab, map type and per-kind selection behavior. selectMarkers
 * picks the marker kind from the first element and casts the whole list through the static
 * helpers. It then calls the tag, device or family callback. If asked, it also logs a click_marker
 * event, plus an expose_group_list event for groups larger than one.
 */
package com.xiaomi.finddevice.ui.v2map;

import com.xiaomi.finddevice.coreserver.business.location.LocationResult;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.ShareInfo;
import com.xiaomi.finddevice.ui.map.MapConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.stat.StatTracker;

/**
 * 标记点与底部面板交互抽象。
 */
public abstract class MarkerSelectionHandler {
    /**
     * Plain casts used as method references in selectMarkers; an element of another type throws
     * ClassCastException there.
     */
    public static ShareInfo toShareInfo(Object obj) {
        return (ShareInfo) obj;
    }

    public static DeviceWithComponent toDevice(Object obj) {
        return (DeviceWithComponent) obj;
    }

    public abstract void applyMapType(int type);

    public abstract void onDeviceMarkersSelected(boolean trackAsCenter, List<DeviceWithComponent> markers);

    public abstract void onFamilyMarkersSelected(boolean trackAsCenter, List<ShareInfo> markers);

    public abstract void onLocationUpdated(LocationResult result);

    public abstract void onTagMarkersSelected(boolean trackAsCenter, List<DeviceWithComponent> markers);

    public abstract void showDeviceTab();

    public abstract void showFamilyTab();

    public abstract void showMapTab();

    /**
     * Index 0 opens the map tab, 1 the device tab and 2 the family tab; any other value does
     * nothing.
     */
    public void selectTab(int tabIndex) {
        if (tabIndex == 1) {
            showDeviceTab();
        } else if (tabIndex == 2) {
            showFamilyTab();
        } else if (tabIndex == 0) {
            showMapTab();
        }
    }

    /**
     * The click is recorded before the subclass applies the new type.
     */
    public void switchMapType(int type) {
        StatTracker.getInstance().recordClick("click_layers", null);
        applyMapType(type);
    }

    /**
     * A null or empty list does nothing. Every element must share the first element's type, since
     * only the first is inspected before the cast. trackAsCenter is passed through unchanged, and
     * shouldTrack only gates the statistics.
     */
    public void selectMarkers(boolean trackAsCenter, final List<?> markers, boolean shouldTrack) {
        if (markers != null) {
            if (!markers.isEmpty()) {
                if (markers.get(0) instanceof DeviceWithComponent) {
                    List<DeviceWithComponent> list = markers.stream().map(MarkerSelectionHandler::toDevice).collect(Collectors.toList());
                    String clickElement;
                    // Only the first device is tested, so a list led by a tag is handled entirely
                    // as tags.
                    if (DeviceExtensionsKt.isTAG(list.get(0))) {
                        clickElement = MapConfig.TYPE_TAG;
                        onTagMarkersSelected(trackAsCenter, list);
                    } else {
                        clickElement = MapConfig.TYPE_DEVICE;
                        onDeviceMarkersSelected(trackAsCenter, list);
                    }
                    if (shouldTrack) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("click_element", clickElement);
                        StatTracker.getInstance().recordClick("click_marker", params);
                        // For example, three devices under one marker log both click_marker and
                        // expose_group_list, while a single device logs only the click.
                        if (list.size() > 1) {
                            Map<String, Object> params2 = new HashMap<>();
                            params2.put("expose_element", clickElement);
                            StatTracker.getInstance().recordExpose("expose_group_list", params2);
                        }
                    }
                } else {
                    // Any first element that is not a DeviceWithComponent sends the whole list
                    // down the family path as ShareInfo.
                    List<ShareInfo> shareInfos = markers.stream().map(MarkerSelectionHandler::toShareInfo).collect(Collectors.toList());
                    onFamilyMarkersSelected(trackAsCenter, shareInfos);
                    if (shouldTrack) {
                        Map<String, Object> params3 = new HashMap<>();
                        params3.put("click_element", MapConfig.TYPE_FAMILY);
                        StatTracker.getInstance().recordClick("click_marker", params3);
                        if (shareInfos.size() > 1) {
                            Map<String, Object> params4 = new HashMap<>();
                            params4.put("expose_element", MapConfig.TYPE_FAMILY);
                            StatTracker.getInstance().recordExpose("expose_group_list", params4);
                        }
                    }
                }
            }
        }
    }
}
