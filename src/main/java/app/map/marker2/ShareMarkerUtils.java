/*
 * Builds map markers for locations that others share and clusters the ones close together.
 * groupShareMarkers keeps only entries whose share flag is "on" in any case and turns each into a
 * ShareItem placed at its first "baidu"-type fix. It drops entries without such a fix, then
 * greedily clusters the rest so that every member of a cluster lies within groupDistance of every
 * other member. Clusters of four or more become one GroupItem at the average position, and smaller
 * ones stay as separate markers. extractShareInfos maps a marker group back to its ShareInfo
 * records.
 */
package app.map.marker2;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.xiaomi.finddevice.protocol.DataParserKt;
import com.xiaomi.finddevice.protocol.GpsInfo;
import com.xiaomi.finddevice.protocol.ShareInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import map.GroupItem;
import map.MapItem;
import map.ShareItem;
import map.marker.MarkerGroup;

public class ShareMarkerUtils {

    /**
     * isSharedOn compares against this value ignoring case, so "ON" and "On" also count.
     */
    public static final String SHARE_ON_VALUE = "on";

    /**
     * getShareLatLng accepts only a fix whose coordinate type matches this value, ignoring case.
     */
    public static final String BAIDU_COORDINATE_TYPE = "baidu";

    /**
     * The constant is the receiver of the comparison, so a null flag gives false.
     */
    public static boolean isSharedOn(ShareInfo item) {
        return SHARE_ON_VALUE.equalsIgnoreCase(item.getShareLocationFromOther());
    }

    /**
     * The marker's location is null when getShareLatLng finds no matching fix; hasShareLatLng
     * filters these out afterwards.
     */
    public static MapItem toShareMarker(ShareInfo item) {
        LatLng marker = getShareLatLng(item);
        return new ShareItem(item, marker, 0);
    }

    public static boolean hasShareLatLng(MapItem item) {
        return item.getLocation() != null;
    }

    /**
     * Filtering happens in two stages: first on the share flag, then on having a position. Unlike
     * the device version there is no component split and no pass-through group, and the merge
     * threshold is four instead of three. The output order follows the order in which clusters
     * were formed.
     */
    public static List<MapItem> groupShareMarkers(List<ShareInfo> shareInfoList, int groupDistance) {
        List<ShareInfo> onShareItems = shareInfoList.stream().filter(ShareMarkerUtils::isSharedOn).collect(Collectors.toList());
        List<MapItem> mapItems = onShareItems.stream()
                .map(ShareMarkerUtils::toShareMarker)
                .filter(ShareMarkerUtils::hasShareLatLng).collect(Collectors.toList());
        List<List<MapItem>> adjacentMarkers = new ArrayList<>();
        Set<String> visitedIds = new HashSet<>();
        for (MapItem baseMarker : mapItems) {
            // Skipping items already visited keeps each share in at most one cluster.
            if (visitedIds.contains(baseMarker.getId())) {
                continue;
            }
            List<MapItem> currentGroup = new ArrayList<>();
            currentGroup.add(baseMarker);
            visitedIds.add(baseMarker.getId());
            for (MapItem anotherMarker : mapItems) {
                // A candidate must be within groupDistance of every current member. The inner loop
                // stops at the first member that is too far away.
                boolean isWithinDistance = true;
                //跳过已经被访问过的坐标点
                if (visitedIds.contains(anotherMarker.getId())) {
                    continue;
                }
                for (MapItem groupedItem : currentGroup) {
                    double distanceDifference = DistanceUtil.getDistance(groupedItem.getLocation(), anotherMarker.getLocation());
                    if (distanceDifference > groupDistance) {
                        isWithinDistance = false;
                        break;
                    }
                }
                if (isWithinDistance) {
                    currentGroup.add(anotherMarker);
                    visitedIds.add(anotherMarker.getId());
                }
            }
            adjacentMarkers.add(currentGroup);
        }
        List<MapItem> shareMarkerList = new ArrayList<>();
        for (List<MapItem> group : adjacentMarkers) {
            // Three nearby shares stay as three separate markers, while four or more become a
            // single GroupItem.
            if (group.size() < 4) {
                shareMarkerList.addAll(group);
            } else {
                GroupItem groupItem = mergeShareMarkers(group);
                shareMarkerList.add(groupItem);
            }
        }
        return shareMarkerList;
    }

    /**
     * Every marker in the group is cast to ShareItem, so a group holding any other MapItem type
     * throws ClassCastException.
     */
    public static List<ShareInfo> extractShareInfos(MarkerGroup groupMarker) {
        List<MapItem> windowList = groupMarker.getMarkers();
        List<ShareInfo> shareInfoList = new ArrayList<>();
        for (MapItem window : windowList) {
            shareInfoList.add(((ShareItem) window).getShareInfo());
        }
        return shareInfoList;
    }

    /**
     * Same averaging as the device merge: ids are joined as "A;B;C;D;", and the centre is the
     * arithmetic mean of the raw latitudes and longitudes.
     */
    public static GroupItem mergeShareMarkers(List<MapItem> markers) {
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
     * A null share gives null. Otherwise the stored location list is parsed, and the first fix
     * whose type matches "baidu" wins. If no fix matches, the result is null.
     */
    public static LatLng getShareLatLng(ShareInfo shareInfo) {
        if (shareInfo == null) {
            return null;
        }
        List<GpsInfo> locationList = DataParserKt.parseGpsInfoListFromLocationList(shareInfo.getLocationList());
        for (GpsInfo gpsInfo : locationList) {
            if (gpsInfo.getCoordinateType().equalsIgnoreCase(BAIDU_COORDINATE_TYPE)) {
                return new LatLng(gpsInfo.getLatitude(), gpsInfo.getLongitude());
            }
        }
        return null;
    }
}
