/*
 * Keeps a synchronized list of ShareInfo records and turns it into distance-grouped markers
 * through the MarkerManager base class, visible only while tab 2 is selected. While enabled is
 * set, setShareList posts the new list to the handler at once and clears enabled. Otherwise the
 * list waits in pendingShares until scheduleUpdate leads to performUpdate. updateMarkers groups
 * every share except the selected one and adds the selected share back on its own, without the
 * atomic overlap guard that the device manager uses.
 */
package app.marker2;

import android.content.Context;
import android.os.SystemClock;

import com.baidu.mapapi.map.BaiduMap;
import com.xiaomi.finddevice.protocol.ShareInfo;
import com.xiaomi.finddevice.ui.map.MapConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import app.map.marker2.ShareMarkerUtils;
import app.proxy.Logger;
import map.MapItem;
import map.ShareItem;
import map.marker.BaseMarker;
import map.marker.ExtendedMarker;
import map.marker.MarkerGroup;
import app.map.marker3.ShareMarkerCollection;
import marker.overlay.MarkerItem;

public class UserMarkerManager extends MarkerManager<ShareInfo> {
    /**
     * Current share records, stored as received; findDevice searches this list and each update
     * groups it.
     */
    public final List<ShareInfo> shares = Collections.synchronizedList(new ArrayList<>());
    /**
     * Overwritten by each delayed setShareList call and set back to null after performUpdate
     * applies it.
     */
    public List<ShareInfo> pendingShares; // 用于存储待更新的数据

    public UserMarkerManager(Context context, BaiduMap baiduMap, int initialTab) {
        super(context, baiduMap, initialTab, new ShareMarkerCollection(context, baiduMap));
        TAG = "UserMarkerManager";
    }

    @Override
    public boolean shouldHideMarkers() {
        return currentTab != 2;
    }

    @Override
    public void selectTab(int tabIndex) {
        currentTab = tabIndex;
        if (currentTab == 2) {
            showMarkers();
            updateOverlays();
        }else {
            hideMarkers();
        }
    }

    @Override
    public BaseMarker createMarkerWrapper(MarkerItem marker) {
        // The items this manager holds are ExtendedMarker instances, so the wrapper is the item
        // itself, cast.
        return (ExtendedMarker) marker;
    }

    @Override
    public BaseMarker createMarkerFromData(MapItem markerData){
        return new ExtendedMarker((ShareItem) markerData);
    }

    @Override
    public List<ShareInfo> getGroupDevices(MarkerGroup groupMarker) {
        List<ShareInfo> shareInfos = new ArrayList<>();
        for (MapItem item : groupMarker.getMarkers()) {
            shareInfos.add(((ShareItem) item).getShareInfo());
        }
        return shareInfos;
    }

    @Override
    public void performUpdate() {
        // Returns without work when nothing is pending; the grouping distance comes from the map's
        // current scale.
        if (pendingShares != null) {
            Logger.info(TAG, "executing delayed update");
            shares.clear();
            shares.addAll(pendingShares);
            updateMarkers(MapConfig.getScaleDistance(baiduMap));
            pendingShares = null;
            lastUpdateTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public boolean updateMarkers(int distance) {
        // 标记并添加选中的 Marker
        MarkerItem selectedMarker = getSelectedMarker();
        List<MapItem> targetAllItems = collectShareMarkers(selectedMarker, distance);

        // The selected share is added back as its own marker only while it is still listed, its
        // getShareLocationFromOther value equals "on" ignoring case, and the built item has a
        // location; otherwise it is left off the map.
        if (selectedMarker != null && findDevice(getSelectedMarker().getName()) != null) {
            if ("on".equalsIgnoreCase(findDevice(selectedMarker.getName()).getShareLocationFromOther())) {
                MapItem selectedMarkerData = (ShareItem) ShareMarkerUtils.toShareMarker(findDevice(selectedMarker.getName()));
                if (selectedMarkerData.getLocation() != null) {
                    targetAllItems.add(selectedMarkerData);
                }
            }
        }

        updateMarkerData(targetAllItems);

        // 检查目标标记是否存在
        for (MapItem item : targetAllItems) {
            // Returns false when an item's id equals selectedMarkerId and true when none does.
            if (item.getId().equals(selectedMarkerId)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ShareInfo findDevice(String markerId) {
        // Compares getUserId case-sensitively and returns the first match, or null when none
        // matches.
        for (ShareInfo shareInfo : shares) {
            if (shareInfo.getUserId().equals(markerId)) {
                return shareInfo;
            }
        }
        return null;
    }

    private List<MapItem> collectShareMarkers(MarkerItem selectedMarker, int distance) {
        // Filtering uses the same user-id equality, so the selected share is never merged into a
        // group.
        if (selectedMarker == null) {
            return ShareMarkerUtils.groupShareMarkers(shares, distance);
        } else {
            List<ShareInfo> markersWithoutSelected = shares.stream()
                    .filter(shareInfo -> isOtherShare(selectedMarker, shareInfo))
                    .collect(Collectors.toList());
            return ShareMarkerUtils.groupShareMarkers(markersWithoutSelected, distance);
        }
    }

    public static boolean isOtherShare(MarkerItem selectedMarker, ShareInfo shareInfo) {
        return !shareInfo.getUserId().equals(selectedMarker.getName());
    }

    /**
     * Replaces the list wholesale and then regroups; setShareList runs this through the handler.
     */
    private void replaceShares(List newShares, int distance){
        shares.clear();
        shares.addAll(newShares);
        updateMarkers(distance);
    }

    public void setShareList(List<ShareInfo> newShares, int distance) {
        Logger.info(TAG, "updateShareInfoList: " + newShares.size());

        // The first list after enabled is set is applied immediately and clears enabled; lists
        // arriving while it is false take the delayed path.
        if (enabled) {
            // 直接更新
            handler.post(() -> replaceShares(newShares, distance));
            lastUpdateTime = SystemClock.elapsedRealtime();
            enabled = false;
        } else {
            // 延迟更新
            pendingShares = new ArrayList<>(newShares);
            scheduleUpdate();
        }
    }
}
