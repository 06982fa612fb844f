/*
 * Carries one assist report as immutable fields and converts it to and from JSON under the same
 * key names, so toJson output can be passed back to create. Seven fields are required on input;
 * assistExtraInfo is optional.
 */
package com.xiaomi.finddevice.v2.data;

import org.json.JSONException;
import org.json.JSONObject;

import app.proxy.Logger;

public class FcsnAssistInfo {
    public final String tPubKey;
    public final String ePubKeyHash;
    public final long receiveAdvTime;
    public final long locationRealTime;
    public final String location;
    public final int rssi;
    public final String advHeader;
    public final JSONObject assistExtraInfo;

    public FcsnAssistInfo(String tPubKey,
                          String ePubKeyHash,
                          long receiveAdvTime,
                          long locationRealTime,
                          String location,
                          int rssi,
                          String advHeader,
                          JSONObject assistExtraInfo) {
        this.tPubKey = tPubKey;
        this.ePubKeyHash = ePubKeyHash;
        this.receiveAdvTime = receiveAdvTime;
        this.locationRealTime = locationRealTime;
        this.location = location;
        this.rssi = rssi;
        this.advHeader = advHeader;
        this.assistExtraInfo = assistExtraInfo;
    }

    /**
     * Returns null instead of throwing when any required key is missing or has the wrong type,
     * after logging the JSONException. A null json argument still throws a NullPointerException,
     * which is not caught here.
     */
    public static FcsnAssistInfo create(JSONObject json) {
        try {
            // optJSONObject yields null when assistExtraInfo is absent or not an object, and the
            // constructor keeps that null.
            JSONObject extraJson = json.optJSONObject("assistExtraInfo");

            return new FcsnAssistInfo(json.getString("tPubKey"),
                    json.getString("ePubKeyHash"),
                    json.getLong("receiveAdvTime"),
                    json.getLong("locationRealTime"),
                    json.getString("location"),
                    json.getInt("rssi"),
                    json.getString("advHeader"),
                    extraJson);
        } catch (JSONException e) {
            Logger.e("FcsnAssistInfo.create failed", e);
        }
        return null;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // In org.json, putting a null value removes the key. A null string field is therefore
            // left out of the output, and create would return null for that output.
            json.put("tPubKey", this.tPubKey);
            json.put("ePubKeyHash", this.ePubKeyHash);
            json.put("receiveAdvTime", this.receiveAdvTime);
            json.put("locationRealTime", this.locationRealTime);
            json.put("location", this.location);
            json.put("rssi", this.rssi);
            json.put("advHeader", this.advHeader);
            if (this.assistExtraInfo != null) {
                // Copies the extra object by reparsing its text, so later edits to the returned
                // JSON do not reach this instance's assistExtraInfo.
                json.put("assistExtraInfo", new JSONObject(this.assistExtraInfo.toString()));
            }
        } catch (JSONException e) {
            Logger.e("FcsnAssistInfo.toJson failed", e);
        }
        return json;
    }

    @Override
    public String toString() {
        return "FcsnAssistInfo{" +
                "tPubKey='" + tPubKey + '\'' +
                ", ePubKeyHash='" + ePubKeyHash + '\'' +
                ", receiveAdvTime=" + receiveAdvTime +
                ", locationRealTime=" + locationRealTime +
                ", location='" + location + '\'' +
                ", rssi=" + rssi +
                ", advHeader='" + advHeader + '\'' +
                ", assistExtraInfo=" + (assistExtraInfo != null ? assistExtraInfo.toString() : null) +
                '}';
    }
}
