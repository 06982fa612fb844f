/*
 * Holds one immutable location record tied to a broadcast payload and converts it to and from
 * JSON. fromJson fills each absent key with a default instead of failing. toJson writes all twelve
 * fields back under the same keys, so the two round-trip. toServerString emits only the position,
 * accuracy and locationType.
 */
package com.xiaomi.finddevice.v2.fcsn;

import org.json.JSONException;
import org.json.JSONObject;

import app.proxy.Logger;

public class UserLocationInfo {
    public final String broadcastContentBase64;
    /**
     * Like the other numeric fields, this is -1 when the source JSON lacked the key.
     */
    public final long broadcastElapseTs;
    public final long locationElapseTs;
    public final double longitude;
    public final double latitude;
    public final double altitude;
    public final double accuracy;
    public final double rssi;
    public final String locationType;
    public final String locationRealType;
    public final String locationBasis;
    public final int sdkResponseCode;

    /**
     * Absent keys take defaults: -1 for every number, "UNKNOWN" for both type strings, and an
     * empty string for the payload and basis. The opt getters also convert numeric strings, and a
     * value they cannot convert falls back to the same default.
     */
    public static UserLocationInfo fromJson(JSONObject jo) throws JSONException {
        return new UserLocationInfo(
                jo.optString("broadcastContentBase64", ""),
                jo.optLong("broadcastElapseTs", -1L),
                jo.optLong("locationElapseTs", -1L),
                jo.optDouble("longitude", -1.0),
                jo.optDouble("latitude", -1.0),
                jo.optDouble("altitude", -1.0),
                jo.optDouble("accuracy", -1.0),
                jo.optDouble("rssi", -1.0),
                jo.optString("locationType", "UNKNOWN"),
                jo.optString("locationRealType",  "UNKNOWN"),
                jo.optString("locationBasis", ""),
                jo.optInt("sdkResponseCode", -1)
        );
    }

    /**
     * Malformed text makes the JSONObject constructor throw JSONException, which is the only way
     * this path fails.
     */
    public static UserLocationInfo fromJson(String jsonString) throws JSONException {
        return fromJson(new JSONObject(jsonString));
    }

    public UserLocationInfo(String broadcastContentBase64, long broadcastElapseTs, long locationElapseTs, double longitude, double latitude, double altitude, double accuracy, double rssi, String locationType, String locationRealType, String locationBasis, int sdkResponseCode) {
        this.broadcastContentBase64 = broadcastContentBase64;
        this.broadcastElapseTs = broadcastElapseTs;
        this.locationElapseTs = locationElapseTs;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
        this.rssi = rssi;
        this.locationType = locationType;
        this.locationRealType = locationRealType;
        this.locationBasis = locationBasis;
        this.sdkResponseCode = sdkResponseCode;
    }

    /**
     * put rejects NaN or infinite doubles with JSONException; that is caught and logged, and the
     * partly filled object is returned without the failing key or any key after it.
     */
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("broadcastContentBase64", broadcastContentBase64);
            jo.put("broadcastElapseTs", broadcastElapseTs);
            jo.put("locationElapseTs", locationElapseTs);
            jo.put("longitude", longitude);
            jo.put("latitude", latitude);
            jo.put("altitude", altitude);
            jo.put("accuracy", accuracy);
            jo.put("rssi", rssi);
            jo.put("locationType", locationType);
            jo.put("locationRealType", locationRealType);
            jo.put("locationBasis", locationBasis);
            jo.put("sdkResponseCode", sdkResponseCode);
        } catch (JSONException e) {
            Logger.error("happen exception", e);
        }
        return jo;
    }

    /**
     * A NaN or infinite coordinate makes put fail here too, but this path raises
     * IllegalStateException instead of returning partial output.
     */
    public String toServerString() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("longitude", longitude);
            jo.put("latitude", latitude);
            jo.put("altitude", altitude);
            jo.put("accuracy", accuracy);
            jo.put("locationType", locationType);
        } catch (JSONException e) {
            throw new IllegalStateException("should never happen", e);
        }
        return jo.toString();
    }

    @Override
    public String toString() {
        // Includes the Base64 payload verbatim, so logging this value logs the payload.
        return "UserLocationInfo{" +
                "broadcastContentBase64='" + broadcastContentBase64 + '\'' +
                ", broadcastElapseTs=" + broadcastElapseTs +
                ", locationElapseTs=" + locationElapseTs +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", altitude=" + altitude +
                ", accuracy=" + accuracy +
                ", rssi=" + rssi +
                ", locationType='" + locationType +
                ", locationRealType='" + locationRealType +
                ", locationBasis='" + locationBasis +
                ", sdkResponseCode='" + sdkResponseCode +
                '\'' +
                '}';
    }
}
