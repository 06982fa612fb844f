/*
 * Turns device records into map marker items and clusters the ones that sit close together.
 * createDeviceMarkers first expands each device into one entry per component through
 * splitDevicesByComponent. It then builds a DeviceItem per entry, taking the key, position and
 * accuracy from getMarkerKey, getMarkerLatLng and getLocationAccuracy. groupMarkersByDistance
 * drops items without a position and passes items with a nonzero component id through unchanged.
 * It greedily clusters the rest so that every member of a cluster is within the given distance of
 * every other, and each cluster of three or more becomes one GroupItem at the members' average
 * position.
 */
package app.map.marker2;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.xiaomi.finddevice.protocol.ComponentInfo;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.GpsInfo;
import com.xiaomi.finddevice.protocol.WipeInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import app.bluetooth.DeviceFidManager;
import app.device.common.AddressUtil;
import map.DeviceItem;
import map.GroupItem;
import map.MapItem;

/**
 * 标记数据工具类
 */
public class DeviceMarkerUtils {
    /**
     * isWipeEnabled compares the wipe status against this value, and the comparison is
     * case-sensitive.
     */
    public static final String WIPE_ENABLED_VALUE = "enable";
    /**
     * The coordinate type requested from AddressUtil, so positions and accuracies for device
     * markers come from the same kind of fix.
     */
    public static final String BAIDU_COORDINATE_TYPE = "baidu";
    /**
     * isLost compares the device status against this value, and the comparison is case-sensitive.
     */
    public static final String STATUS_LOST = "lost";
    public static final String MI_EARPHONES_TYPE = "mi_earphones";

    /**
     * A single-component device, or one the extension counts as AirPods, becomes exactly one entry
     * with component id "0". Any other device may add several entries: full-version devices go
     * through smartSplitByMiEarPhone and the rest through splitByComponentByMiEarPhone. Entries
     * keep the order of the input devices, and an empty input gives an empty list.
     */
    public static List<DeviceWithComponent> splitDevicesByComponent(List<FDevice> devices) {
        List<DeviceWithComponent> deviceWithComponents = new ArrayList<>();
        for (FDevice device : devices) {
            if (DeviceExtensionsKt.isSingleComponentDeviceOrAirPods(device)) {
                deviceWithComponents.add(DeviceExtensionsKt.toDeviceWithComponent(device, "0"));
            } else {
                deviceWithComponents.addAll(DeviceExtensionsKt.isFullVersion(device) ? DeviceExtensionsKt.smartSplitByMiEarPhone(device) :
                        DeviceExtensionsKt.splitByComponentByMiEarPhone(device));
            }
        }
        return deviceWithComponents;
    }

    /**
     * 创建设备标记数据
     */
    public static List<DeviceItem> createDeviceMarkers(Context context, List<FDevice> devices) {
        // Yields one DeviceItem per component entry, in the same order and with no filtering, so
        // items may carry a null location; groupMarkersByDistance removes those later.
        List<DeviceWithComponent> deviceWithComponents = splitDevicesByComponent(devices);
        return deviceWithComponents.stream()
                .map(deviceWithComponent -> makeMarkerData(context, deviceWithComponent))
                .collect(Collectors.toList());

    }

    /**
     * getMarkerLatLng and getLocationAccuracy each look up the local fid and the GPS fix on their
     * own, so a single marker costs two lookups.
     */
    public static DeviceItem createDeviceMarkerData(Context context, DeviceWithComponent deviceWithComponent) {
        return new DeviceItem(getMarkerKey(deviceWithComponent),
                getMarkerLatLng(context, deviceWithComponent),
                getLocationAccuracy(context, deviceWithComponent),
                deviceWithComponent);
    }

    /**
     * The key joins fid and component id with ";", so fid "F1" with component "2" gives "F1;2",
     * and single-component devices always end in ";0".
     */
    public static String getMarkerKey(DeviceWithComponent deviceWithComponent) {
        return deviceWithComponent.getDevice().getFid() + ";" + deviceWithComponent.getComponentId();
    }

    /**
     * The checks run in a fixed order. A stored local position wins first, and it is used only
     * when both coordinates are nonzero, so a fix exactly on the equator or the zero meridian is
     * treated as absent. An iPhone whose Apple info reports no location permission gives null, as
     * does a failed initialization. Otherwise the component's "baidu" fix is used, or null if
     * there is none.
     */
    public static LatLng getMarkerLatLng(Context context, DeviceWithComponent deviceWithComponent) {
        FDevice device = deviceWithComponent.getDevice();
        // Matching the app's own fid is what decides whether the locally stored position applies
        // to this device.
        boolean isLocalDevice = DeviceFidManager.getFid(context).equals(device.getFid());
        if (isLocalDevice && device.getLocalDevicePositionLat() != 0 && device.getLocalDevicePositionLng() != 0) {
            return new LatLng(device.getLocalDevicePositionLat(), device.getLocalDevicePositionLng());
        }
        // When getAppleDeviceInfo() is null the permission check is skipped, and the method falls
        // through to the later checks.
        if (device.getDeviceType().equals("apple_iphone") && device.getAppleDeviceInfo() != null
                && !device.getAppleDeviceInfo().getAccessLocationPermissionOk()) {
            return null;
        }
        if (DeviceExtensionsKt.isInitializedFailed(deviceWithComponent)) {
            return null;
        }
        // The fix is taken from the currently selected component's info, so each component of a
        // split device can get its own position.
        GpsInfo gpsInfo = AddressUtil.getGpsInfoByCoordinate(DeviceExtensionsKt.getCurrentComponentInfo(deviceWithComponent), BAIDU_COORDINATE_TYPE);
        return gpsInfo != null ? new LatLng(gpsInfo.getLatitude(), gpsInfo.getLongitude()) : null;
    }

    /**
     * This repeats only the first rule of getMarkerLatLng: a local stored position gives accuracy
     * 0. The iPhone-permission and initialization checks are not applied here, so an item can have
     * a null location but a nonzero accuracy. With no fix, the result is 0.
     */
    public static double getLocationAccuracy(Context context, DeviceWithComponent deviceWithComponent) {
        FDevice device = deviceWithComponent.getDevice();
        boolean isLocalDevice = DeviceFidManager.getFid(context).equals(device.getFid());
        if (isLocalDevice && device.getLocalDevicePositionLat() != 0 && device.getLocalDevicePositionLng() != 0) {
            return 0;
        }
        GpsInfo gpsInfo = AddressUtil.getGpsInfoByCoordinate(DeviceExtensionsKt.getCurrentComponentInfo(deviceWithComponent), BAIDU_COORDINATE_TYPE);
        return gpsInfo != null ? gpsInfo.getAccuracy() : 0;
    }

    /**
     * Only delegates to createDeviceMarkerData; createDeviceMarkers uses it as the stream mapping
     * function.
     */
    public static DeviceItem makeMarkerData(Context context, DeviceWithComponent deviceComponent) {
        return createDeviceMarkerData(context, deviceComponent);
    }

    /**
     * Serves as the filter that keeps items without coordinates out of the distance checks.
     */
    public static boolean hasLatLng(DeviceItem item) {
        return item.getLocation() != null;
    }

    /**
     * groupDistance is compared directly with DistanceUtil.getDistance results, so it must use the
     * same unit. The output first lists items with nonzero component ids in input order, then the
     * clusters in the order they were formed. Because clustering is greedy, the result depends on
     * the input order.
     */
    public static List<MapItem> groupMarkersByDistance(List<DeviceItem> deviceMarkerDataList, int groupDistance) {
        // Removing items without coordinates here keeps a null location out of every later
        // getDistance call.
        List<DeviceItem> mapItems = deviceMarkerDataList.stream().filter(DeviceMarkerUtils::hasLatLng).collect(Collectors.toList());
        List<List<MapItem>> adjacentMarkers = new ArrayList<>();
        List<MapItem> groupMarkerList = new ArrayList<>();
        Set<String> visitedIds = new HashSet<>();
        // 拼凑可供聚合的组
        List<DeviceItem> itemsToGroup = new ArrayList<>();
        // Items with a nonzero component id are marked visited here, so the inner scan below,
        // which walks all of mapItems, always skips them and never pulls them into a cluster.
        for (DeviceItem item : mapItems) {
            if (item.getComponentIdInt() != 0) {
                groupMarkerList.add(item);
                visitedIds.add(item.getId());
            } else {
                itemsToGroup.add(item);
            }
        }
        for (DeviceItem baseMarker : itemsToGroup) {
            // An item absorbed into an earlier cluster is skipped, so each item ends up in at most
            // one cluster.
            if (visitedIds.contains(baseMarker.getId())) {
                continue;
            }
            if (baseMarker.getComponentIdInt() != 0) {
                visitedIds.add(baseMarker.getId());
                groupMarkerList.add(baseMarker);
                continue;
            }
            List<MapItem> currentGroup = new ArrayList<>();
            currentGroup.add(baseMarker);
            visitedIds.add(baseMarker.getId());
            // 遍历 mapItems 中未访问过的元素
            for (MapItem anotherMarker : mapItems) {
                //跳过已经被访问过的坐标点
                if (visitedIds.contains(anotherMarker.getId())) {
                    continue;
                }
                // A candidate joins only if it is within groupDistance of every current member,
                // not just the base. With a distance of 100, B at 80 from base A joins. C, at 90
                // from A but 150 from B, is then rejected and waits for a later cluster.
                boolean isWithinDistance = true;
                // 检查另一个标记与当前分组中所有点的距离
                for (MapItem groupedItem : currentGroup) {
                    // Each comparison uses the straight distance between two raw positions. The
                    // loop stops at the first member that is too far away.
                    double distanceDifference = DistanceUtil.getDistance(groupedItem.getLocation(), anotherMarker.getLocation());
                    if (distanceDifference > groupDistance) {
                        // 如果任一点的距离大于阈值，则直接跳过该"另一个标记"
                        isWithinDistance = false;
                        break;
                    }
                }
                // 如果另一个标记与当前分组中的所有点的距离都在阈值之内，则将其添加到当前分组中
                if (isWithinDistance) {
                    currentGroup.add(anotherMarker);
                    visitedIds.add(anotherMarker.getId());
                }
            }
            //将当前分组添加到条件分组列表中
            adjacentMarkers.add(currentGroup);
        }
        //计算每组的中心点
        for (List<MapItem> group : adjacentMarkers) {
            // Clusters of one or two stay as separate markers, and three or more collapse into one
            // GroupItem. For example, {A, B} gives two markers, while {A, B, C} gives one.
            if (group.size() < 3) {
                groupMarkerList.addAll(group);
            } else {
                GroupItem marker = mergeMarkers(group);
                groupMarkerList.add(marker);
            }
        }
        // The list mixes DeviceItem and GroupItem entries, which is why it is typed as MapItem.
        return groupMarkerList;
    }

    /**
     * The id is each member id followed by ";", for example "A;B;C;". The centre is the plain
     * arithmetic mean of the raw latitudes and longitudes, such as (10,20), (12,22), (14,24)
     * giving (12,22). An empty list would divide by zero and produce NaN coordinates.
     */
    public static GroupItem mergeMarkers(List<MapItem> markers) {
        // 计算所有点的平均中心点
        StringBuilder id = new StringBuilder();
        double averageLatitude = 0;
        double averageLongitude = 0;
        for (MapItem marker : markers) {
            id.append(marker.getId()).append(";");
            averageLatitude += marker.getLocation().latitude;
            averageLongitude += marker.getLocation().longitude;
        }
        LatLng centralPoint = new LatLng(averageLatitude / markers.size(), averageLongitude / markers.size());
        return new GroupItem(id.toString(), centralPoint, markers);
    }

    /**
     * Returns the online flag of the first component whose id matches, ignoring case. A null or
     * empty component list, or no match at all, gives false.
     */
    public static boolean isComponentOnline(DeviceWithComponent deviceWithComponent) {
        FDevice device = deviceWithComponent.getDevice();
        String componentId = deviceWithComponent.getComponentId();
        List<ComponentInfo> componentInfoList = device.getComponentInfo();
        if (componentInfoList == null || componentInfoList.isEmpty()) {
            return false;
        }
        for (ComponentInfo info : componentInfoList) {
            if (info.getComponentId().equalsIgnoreCase(componentId)) {
                return info.getOnline();
            }
        }
        return false;
    }

    /**
     * A missing wipe info counts as not enabled.
     */
    public static boolean isWipeEnabled(FDevice device) {
        WipeInfo wipeInfo = device.getWipeInfo();
        if (wipeInfo == null) return false;
        return WIPE_ENABLED_VALUE.equals(wipeInfo.getStatus());
    }

    /**
     * The constant is the receiver of equals, so a null status gives false instead of throwing.
     */
    public static boolean isLost(FDevice device) {
        return STATUS_LOST.equals(device.getStatus());
    }
}
