package app.device.common;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.protocol.ComponentInfo;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.GpsInfo;
import com.xiaomi.finddevice.protocol.LocationInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * Reads a device's last known position and its address text from the location lists the cloud
 * sends per component.
 */
public class AddressUtil {

    /**
     * The newest entry (by clientUpdateTime) of the component's location list, or null.
     */
    public static LocationInfo getLatestLocation(ComponentInfo componentInfo) {
        if (componentInfo == null) {
            return null;
        }
        return latestOf(componentInfo.getLocationList(), null);
    }

    /**
     * The newest location over all of the device's components, or null.
     */
    public static LocationInfo getLatestLocationOfDevice(FDevice device) {
        if (device == null || device.getComponentInfo() == null) {
            return null;
        }
        LocationInfo latest = null;
        for (ComponentInfo componentInfo : device.getComponentInfo()) {
            if (componentInfo != null) {
                latest = latestOf(componentInfo.getLocationList(), latest);
            }
        }
        return latest;
    }

    /**
     * The address of the device's newest location, or "" when there is none.
     */
    public static String getDeviceAddress(FDevice device) {
        LocationInfo latest = getLatestLocationOfDevice(device);
        if (latest == null || latest.getGpsInfoTransformed() == null) {
            return "";
        }
        for (GpsInfo gpsInfo : latest.getGpsInfoTransformed()) {
            if (gpsInfo != null && !TextUtils.isEmpty(gpsInfo.getAddress())) {
                return gpsInfo.getAddress();
            }
        }
        return "";
    }

    /**
     * The last part of the address: the last non-empty entry of the address component list (a
     * JSON array of the address parts), or the whole address when the list gives none.
     */
    public static String getAddressTail(String address, String addressComponent) {
        if (!TextUtils.isEmpty(addressComponent)) {
            try {
                JSONArray parts = new JSONArray(addressComponent);
                for (int i = parts.length() - 1; i >= 0; i--) {
                    String part = parts.optString(i);
                    if (!TextUtils.isEmpty(part)) {
                        return part;
                    }
                }
            } catch (JSONException e) {
                // not a list of parts: the whole address stands
            }
        }
        return address;
    }

    /**
     * The GPS fix in the given coordinate system ("baidu", "autonavi") of the component's newest
     * location, or null.
     */
    public static GpsInfo getGpsInfoByCoordinate(ComponentInfo componentInfo, String coordinateType) {
        LocationInfo latest = getLatestLocation(componentInfo);
        return latest == null ? null : findGpsInfo(latest.getGpsInfoTransformed(), coordinateType);
    }

    /** The first fix of the list in the given coordinate system, or null. */
    public static GpsInfo findGpsInfo(List<GpsInfo> gpsInfos, String coordinateType) {
        if (gpsInfos == null) {
            return null;
        }
        for (GpsInfo gpsInfo : gpsInfos) {
            if (gpsInfo != null && TextUtils.equals(coordinateType, gpsInfo.getCoordinateType())) {
                return gpsInfo;
            }
        }
        return null;
    }

    /** A shared member's address as the family list shows it: the whole address, or "". */
    public static String getAddressDisplay(String address, String addressComponent) {
        if (!TextUtils.isEmpty(address)) {
            return address;
        }
        String tail = getAddressTail("", addressComponent);
        return tail == null ? "" : tail;
    }

    /** The area of an address: the last part of its component list, or "". */
    public static String getShortAddress(String addressComponent) {
        String tail = getAddressTail("", addressComponent);
        return tail == null ? "" : tail;
    }

    /**
     * The address text of a component's newest location: the address, "unknown location" when the
     * fix has no address, or "cannot found location" ("iphone not open location" for an iPhone)
     * when there is no location at all. The detail view tells these placeholders apart from a real
     * address by comparing against the same strings.
     */
    public static String getCurrentAddress(Context context, ComponentInfo componentInfo, boolean isIphone) {
        LocationInfo latest = getLatestLocation(componentInfo);
        if (latest == null) {
            return context.getString(isIphone ? R.string.iphone_not_open_location : R.string.cannot_found_location);
        }
        if (latest.getGpsInfoTransformed() != null) {
            for (GpsInfo gpsInfo : latest.getGpsInfoTransformed()) {
                if (gpsInfo != null && !TextUtils.isEmpty(gpsInfo.getAddress())) {
                    return gpsInfo.getAddress();
                }
            }
        }
        return context.getString(R.string.unknown_location);
    }

    private static LocationInfo latestOf(List<LocationInfo> locations, LocationInfo latest) {
        if (locations == null) {
            return latest;
        }
        for (LocationInfo locationInfo : locations) {
            if (locationInfo != null && (latest == null || locationInfo.getClientUpdateTime() > latest.getClientUpdateTime())) {
                latest = locationInfo;
            }
        }
        return latest;
    }
}
