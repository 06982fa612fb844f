/*
 * Holds one reported location with its signal strength, times and hashEid, and converts lists of
 * them to and from JSON arrays with matching key names. Parsing and writing fail fast: any
 * JSONException is rethrown as an IllegalStateException, so callers get either a complete object
 * or an exception, never null. advHeader is the only mutable field and is not part of the JSON
 * form, so it is lost in a round trip.
 */
package com.xiaomi.finddevice.v2.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FcsnLocation {
    /**
     * The constructor does not set it, so it starts null and must be assigned afterwards.
     */
    public String advHeader;
    public final double longitude;
    public final double latitude;
    public final double altitude;
    public final double accuracy;
    public final int rssi;
    public final long timestamp;
    public final long locationRealTime;
    public final String hashEid;
    public final String locationType;

    public FcsnLocation(double longitude,
                        double latitude,
                        double altitude,
                        double accuracy,
                        int rssi,
                        long timestamp,
                        long locationRealTime,
                        String hashEid,
                        String locationType) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
        this.rssi = rssi;
        this.timestamp = timestamp;
        this.locationRealTime = locationRealTime;
        this.hashEid = hashEid;
        this.locationType = locationType;
    }

    /**
     * Keeps array order. One entry that is not an object, or that lacks a key, aborts the whole
     * list with an IllegalStateException instead of being skipped. A null array throws a
     * NullPointerException.
     */
    public static List<FcsnLocation> fromJSONArray(JSONArray array) {
        List<FcsnLocation> list = new ArrayList<>();
        int len = array.length();
        for (int i = 0; i< len; i++) {
            try {
                JSONObject json = array.getJSONObject(i);
                FcsnLocation location = fromJSONObject(json);
                list.add(location);
            } catch (JSONException e) {
                throw new IllegalStateException("should never happen", e);
            }
        }
        return list;
    }

    /**
     * All nine keys are required. For example, an object without altitude throws instead of
     * defaulting to 0.
     */
    public static FcsnLocation fromJSONObject(JSONObject json) {
        try {
            return new FcsnLocation(json.getDouble("longitude"),
                    json.getDouble("latitude"),
                    json.getDouble("altitude"),
                    json.getDouble("accuracy"),
                    json.getInt("rssi"),
                    json.getLong("timestamp"),
                    json.getLong("locationRealTime"),
                    json.getString("hashEid"),
                    json.getString("locationType"));
        } catch (JSONException e) {
            throw new IllegalStateException("should never happen", e);
        }
    }

    /**
     * Output order follows the list. A null list or a null element throws a NullPointerException.
     */
    public static JSONArray toJSONArray(List<FcsnLocation> locations) {
        JSONArray array = new JSONArray();
        for (FcsnLocation location : locations) {
            JSONObject json = toJSONObject(location);
            array.put(json);
        }
        return array;
    }

    public static JSONObject toJSONObject(FcsnLocation location) {
        try {
            JSONObject json = new JSONObject();
            // org.json rejects NaN and infinite doubles, so a location holding such a value ends
            // here as an IllegalStateException.
            json.put("longitude", location.longitude);
            json.put("latitude", location.latitude);
            json.put("altitude", location.altitude);
            json.put("accuracy", location.accuracy);
            json.put("rssi", location.rssi);
            json.put("timestamp", location.timestamp);
            json.put("locationRealTime", location.locationRealTime);
            // A null hashEid or locationType drops its key, and fromJSONObject would then reject
            // the result.
            json.put("hashEid", location.hashEid);
            json.put("locationType", location.locationType);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException("should never happen", e);
        }
    }

    @Override
    public String toString() {
        return "FcsnLocation{" +
                "longitude=" + longitude +
                ", latitude=" + latitude +
                ", altitude=" + altitude +
                ", accuracy=" + accuracy +
                ", rssi=" + rssi +
                ", timestamp=" + timestamp +
                ", locationRealTime=" + locationRealTime +
                ", hashEid='" + hashEid + '\'' +
                ", locationType='" + locationType + '\'' +
                '}';
    }

}
