/*
 * Decides whether a position lies inside any trust location stored for a device id. isInTrustZone
 * looks up that id's trust locations and walks each one's GPS points. It skips points whose
 * coordinate system does not match and returns true at the first point within the location's
 * radius, using haversine distance.
 */
package app.bluetooth;

import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.protocol.GpsLocationInfo;
import com.xiaomi.finddevice.protocol.TrustLocationInfo;

import java.util.List;
import java.util.Map;

public class LocationUtils {

    public static final String COORD_ORIGINAL = "original";
    public static final String COORD_GOOGLE = "google";

    /** 两点间距离（米级） */
    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        // Mean Earth radius in metres for the haversine formula; inputs are in degrees. For
        // example, 0.001° of latitude is about 6371000 × 1.745e-5 ≈ 111 m.
        final double R = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return R * c;
    }

    /** 坐标系是否一致（用于 null 兼容） */
    public static boolean coordinateTypesMatch(String curType, String trustType) {
        // A missing type on either side counts as a match, so untyped points are still compared.
        if (curType == null || trustType == null) {
            return true;
        }
        if (curType.equalsIgnoreCase(trustType)) {
            return true;
        }
        // "original" and "google" are treated as interchangeable, in either order and ignoring
        // case.
        return isOriginalGooglePair(curType, trustType);
    }

    /**
     * 判断当前点是否处于任一 Trust Location 的 radius 半径内
     */
    public static boolean isInTrustZone(String fid, double curLat, double curLng, String curType) {
        if (fid == null || fid.isEmpty()) {
            return false;
        }
        Map<String, TrustLocationInfo> map = DeviceDataManager.getTrustLocationInfo(fid);
        if (map == null || map.isEmpty()) {
            return false;
        }
        for (TrustLocationInfo t : map.values()) {
            int radius = t.getRadius();
            List<GpsLocationInfo> gpsList = t.getGpsInfos();
            if (gpsList == null || gpsList.isEmpty()) {
                continue;
            }
            for (GpsLocationInfo g : gpsList) {
                if (!coordinateTypesMatch(curType, g.getCoordinateType())) {
                    continue;
                }
                double d = distanceMeters(curLat, curLng, g.getLatitude(), g.getLongitude());
                // Inclusive: a point exactly at the radius counts as inside. The radius is
                // compared directly with the distance in metres.
                if (d <= radius) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isOriginalGooglePair(String a, String b) {
        return (COORD_ORIGINAL.equalsIgnoreCase(a) && COORD_GOOGLE.equalsIgnoreCase(b))
                || (COORD_GOOGLE.equalsIgnoreCase(a) && COORD_ORIGINAL.equalsIgnoreCase(b));
    }
}
