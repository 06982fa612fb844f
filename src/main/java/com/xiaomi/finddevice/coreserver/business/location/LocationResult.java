/*
 * Holds one location fix and turns it into the JSON sent to the server. The first constructor
 * stamps the fix with the current server time and keeps the basis and SDK response code. The
 * second takes an explicit time, sets the basis to an empty string and sets the code to 0. Every
 * field is final except the cache flag, which starts false and can only be turned on through
 * markFromCache.
 */
package com.xiaomi.finddevice.coreserver.business.location;

import app.device.common.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationResult {
    public final String coordinate;
    public final double lat;
    public final double lng;
    public final double accuracy;
    private boolean fromCache;

    // 客户端获取定位的时间
    public final long locationTime;
    public final String locationBasis;
    public final int sdkRespCode;

    public LocationResult(String coordinate, double lat, double lng, double accuracy, String locationBasis, int sdkRespCode) {
        this.coordinate = coordinate;
        this.lat = lat;
        this.lng = lng;
        this.accuracy = accuracy;
        this.fromCache = false;
        // The time is read once at construction, so it records when this object was built.
        this.locationTime = TimeUtils.currentServerTime();
        this.locationBasis = locationBasis;
        this.sdkRespCode = sdkRespCode;
    }

    public LocationResult(String coordinate, double lat, double lng, double accuracy, long time) {
        this.coordinate = coordinate;
        this.lat = lat;
        this.lng = lng;
        this.accuracy = accuracy;
        this.fromCache = false;
        this.locationTime = time;
        this.locationBasis = "";
        this.sdkRespCode = 0;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    /**
     * This is a one-way switch, because no method clears the flag.
     */
    public void markFromCache() {
        fromCache = true;
    }

    public JSONObject toServerJson() throws JSONException {
        JSONObject json = new JSONObject();
        // fromCache is left out of the server JSON; only toString reports it.
        return json.put("longitude", lng)
            .put("latitude", lat)
            .put("accuracy", accuracy)
            .put("coordinateType", coordinate)
            .put("clientUpdateTime", locationTime)
            .put("locationBasis", locationBasis)
            .put("sdkResponseCode", sdkRespCode);
    }

    @Override
    public String toString() {
        return "LocationResult{" +
            "coordinate='" + coordinate + '\'' +
            ", lat=" + lat +
            ", lng=" + lng +
            ", accuracy=" + accuracy +
            ", locationTime=" + locationTime +
            ", locationBasis='" + locationBasis + '\'' +
            ", sdkRespCode=" + sdkRespCode +
            ", fromCache=" + fromCache +
            '}';
    }
}
