/*
 * Reports the outcome of one location attempt as a statistics event. trackLocationResult turns the
 * provider type and the fix's basis into display labels through the two private mappers. It
 * gathers these with the result, failure reason, scene and optional device type into a parameter
 * map and sends it as "statistic_location_result". A failure while sending is logged and not
 * thrown to the caller.
 */
package com.xiaomi.finddevice.coreserver.business.location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import app.stat.StatTracker;

import app.proxy.Logger;

public class LocationStatHelper {

    private LocationStatHelper() {
    }

    private static String toLocationResultType(String locationBasis) {
        // A null basis maps to an empty label, and unknown values pass through unchanged, so
        // "wifiInfo" becomes "wifi" but "foo" stays "foo".
        if (locationBasis == null) {
            return "";
        }
        switch (locationBasis) {
            case "networkInfo":
                return "网络定位";
            case "wifiInfo":
                return "wifi";
            case "systemNetworkInfo":
                return "原生网络定位";
            case "gpsInfo":
                return "GPS";
            case "cellTowerInfo":
                return "基站";
            default:
                return locationBasis;
        }
    }

    private static String toTypeName(LocateType type) {
        switch (type) {
            case BAIDU:
                return "百度";
            case AUTONAVI:
                return "高德";
            case ORIGINAL:
                return "原生";
            default:
                // This branch is reached only for a LocateType constant not listed above.
                return "未知";
        }
    }

    public static void trackLocationResult(@NonNull LocateType locateType, LocationResult locationResult,
                                           @NonNull String locationScene, boolean isSuccess, @NonNull String failedReason,
                                           @Nullable String devType) {
        String result = isSuccess ? "success" : "failed";
        Map<String, Object> mapParams = new HashMap<>();
        mapParams.put("type", toTypeName(locateType));
        mapParams.put("result", result);
        mapParams.put("failed_reason", failedReason);
        // A null result gives an empty label instead of a lookup.
        mapParams.put("location_result_type", locationResult == null ? "" : toLocationResultType(locationResult.locationBasis));
        mapParams.put("location_scene", locationScene);
        // When devType is null, dev_type is left out of the map entirely rather than set to an
        // empty value.
        if (devType != null) {
            mapParams.put("dev_type", devType);
        }

        try {
            StatTracker.getInstance().trackStatistic("statistic_location_result", mapParams);
        } catch (Exception e) {
            Logger.error("LocationStatHelper", "trackLocation error", e);
        }
    }
}
