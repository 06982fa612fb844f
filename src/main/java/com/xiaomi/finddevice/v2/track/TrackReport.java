/*
 * Models a track report as a tree of plain data objects: a report holds devices, each device holds
 * components, and each component may hold battery, noise and location parts. Every level converts
 * to and from org.json objects. Each fromJson reads fields with defaults and skips array entries
 * that are not objects, and each toJson writes the fields back, leaving out optional parts that
 * are null or NaN. TrackReport wraps one TrackReportData and reads through it. Its copying methods
 * go through a JSON round trip, so copies get fresh lists and nested data objects, while
 * JSONObject fields such as encodedJson and gpsInfo are passed along as the same instances.
 */
package com.xiaomi.finddevice.v2.track;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackReport {

    public static final int VERSION = 1;
    public final TrackReportData data;

    public TrackReport(TrackReportData data) {
        this.data = data;
    }

    public int getCommand() {
        return data.command;
    }

    public long getTimestamp() {
        return data.timestamp;
    }

    /**
     * Returns a new list, so callers can add or remove entries without altering the report; the
     * DeviceInfo2 elements are still the same objects.
     */
    public List<DeviceInfo2> getDeviceList() {
        return new ArrayList<DeviceInfo2>(data.deviceList);
    }

    /**
     * Looks only at the first component of the first device. If either list is empty or that
     * component has no location, the result is NaN, and a location parsed without an accuracy key
     * also gives NaN.
     */
    public float getAccuracy() {
        if (!data.deviceList.isEmpty()) {
            DeviceInfo2 deviceInfo = data.deviceList.get(0);
            if (!deviceInfo.componentList.isEmpty()) {
                LocationInfo2 locationInfo = deviceInfo.componentList.get(0).locationInfo;
                if (locationInfo != null) {
                    return locationInfo.accuracy;
                }
            }
        }
        return Float.NaN;
    }
    
    public JSONObject getEncodedJson() {
        return data.encodedJson;
    }

    public String getEncodedBinary() {
        return data.encodedBinary;
    }

    public int getFlags() {
        return data.flags;
    }

    @Override
    public String toString() {
        return data.toString();
    }

    /**
     * Serializes and parses back, so the returned data has its own deviceList and nested objects,
     * and changing it leaves this report unchanged.
     */
    public TrackReportData toData() {
        return TrackReportData.fromJson(toJson());
    }

    public JSONObject toJson() {
        return data.toJson();
    }

    /**
     * The key is removed from a freshly built object, so the flags field in data stays as it was.
     */
    public JSONObject toJsonWithoutFlags() {
        JSONObject json = toJson();
        json.remove(TrackReportData.FLAGS_KEY);
        return json;
    }

    public static class TrackReportData {
        // json tag.
        public static final String COMMAND_KEY = "command";
        public static final String TIMESTAMP_KEY = "timestamp";
        public static final String DEVICE_LIST_KEY = "deviceList";
        public static final String ENCODED_JSON_KEY = "encoded_json";
        public static final String ENCODED_BINARY_KEY = "encoded_binary";
        public static final String FLAGS_KEY = "flags";
        public static final String GPS_INFO_KEY = "gpsInfo";
        public static final String TYPE_KEY = "type";
        public static final String POWER_LEVEL_KEY = "powerLevel";

        public int command;
        public long timestamp;

        /**
         * Starts empty rather than null, so fromJson can add to it directly and toJson always
         * writes an array, possibly an empty one.
         */
        public List<DeviceInfo2> deviceList = new ArrayList<DeviceInfo2>();
        public JSONObject encodedJson;

        public String encodedBinary;
        public int flags;
        public JSONObject gpsInfo;
        public String type;
        /**
         * Null means the key was absent. fromJson sets gpsInfo, type and powerLevel only when
         * their keys exist, and toJson writes them only when non-null, so absence survives a round
         * trip.
         */
        public Integer powerLevel;

        public static TrackReportData fromJson(JSONObject json) {
            TrackReportData data = new TrackReportData();
            data.command = json.optInt(COMMAND_KEY, 0);
            data.timestamp = json.optLong(TIMESTAMP_KEY, 0);
            JSONArray deviceArray = json.optJSONArray(DEVICE_LIST_KEY);
            if (deviceArray != null) {
                for (int i = 0; i < deviceArray.length(); ++i) {
                    JSONObject deviceJson = deviceArray.optJSONObject(i);
                    // Entries that are not JSON objects are dropped, so positions in deviceList
                    // may not match positions in the JSON array; componentList is filled the same
                    // way.
                    if (deviceJson != null) {
                        data.deviceList.add(DeviceInfo2.fromJson(deviceJson));
                    }
                }
            }

            // A key that holds a non-object value also yields null here, the same as a missing
            // key.
            if (json.has(ENCODED_JSON_KEY)) {
                data.encodedJson = json.optJSONObject(ENCODED_JSON_KEY);
            } else {
                data.encodedJson = null;
            }
            // A missing key gives null, not an empty string.
            data.encodedBinary = json.optString(ENCODED_BINARY_KEY, null);
            data.flags = json.optInt(FLAGS_KEY, 0);
            if (json.has(GPS_INFO_KEY)) {
                data.gpsInfo = json.optJSONObject(GPS_INFO_KEY);
            }
            if (json.has(TYPE_KEY)) {
                data.type = json.optString(TYPE_KEY);
            }
            if (json.has(POWER_LEVEL_KEY)) {
                // optInt without a fallback gives 0 when the value cannot be read as a number.
                data.powerLevel = json.optInt(POWER_LEVEL_KEY);
            }
            return data;
        }

        public TrackReport toTrackReport() {
            // Building the report through JSON gives it its own copy; wrapping this object
            // directly would let later edits here show up in the report.
            return new TrackReport(TrackReportData.fromJson(toJson()));
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put(COMMAND_KEY, command);
                json.put(TIMESTAMP_KEY, timestamp);
                JSONArray deviceArray = new JSONArray();
                for (DeviceInfo2 deviceInfo : deviceList) {
                    deviceArray.put(deviceInfo.toJson());
                }
                json.put(DEVICE_LIST_KEY, deviceArray);
                // org.json removes a key when it is put with a null value, so a null encodedJson
                // or encodedBinary is absent from the output, and fromJson reads that absence back
                // as null.
                json.put(ENCODED_JSON_KEY, encodedJson);

                json.put(ENCODED_BINARY_KEY, encodedBinary);
                json.put(FLAGS_KEY, flags);

                if (gpsInfo != null) json.put(GPS_INFO_KEY, gpsInfo);
                if (type != null) json.put(TYPE_KEY, type);
                if (powerLevel != null) json.put(POWER_LEVEL_KEY, powerLevel);
                return json;
            } catch (JSONException e) {
                // should never happen!
                throw new IllegalStateException("Should not happen. ", e);
            }
        }

        @Override
        public String toString() {
            return toJson().toString();
        }
        
    }
    
    public static class DeviceInfo2 {
        public static final String FID_KEY = "fid";
        public static final String DEVICE_TYPE_KEY = "deviceType";
        public static final String COMPONENT_ID_KEY = "componentId";
        public static final String COMPONENT_LIST_KEY = "componentList";
        
        public String fid;
        public String deviceType;
        public int componentId;
        public List<ComponentInfo2> componentList = new ArrayList<ComponentInfo2>();
        
        public static DeviceInfo2 fromJson(JSONObject json) {
            DeviceInfo2 data  = new DeviceInfo2();
            // A missing fid or deviceType stays null, and toJson then leaves that key out because
            // putting null removes it.
            data.fid = json.optString(FID_KEY, null);
            data.deviceType = json.optString(DEVICE_TYPE_KEY, null);
            // Missing numbers default to 0, so a device without componentId cannot be told apart
            // from one with componentId 0.
            data.componentId = json.optInt(COMPONENT_ID_KEY, 0);
            JSONArray componentArray = json.optJSONArray(COMPONENT_LIST_KEY);
            if (componentArray != null) {
                for (int i = 0; i < componentArray.length(); ++i) {
                    JSONObject componentJson = componentArray.optJSONObject(i);
                    if (componentJson != null) {
                        data.componentList.add(ComponentInfo2.fromJson(componentJson));
                    }
                }
            }
            return data;
        }
        
        public JSONObject toJson() {
            JSONObject json  = new JSONObject();
            try {
                json.put(FID_KEY, fid);
                json.put(DEVICE_TYPE_KEY, deviceType);
                json.put(COMPONENT_ID_KEY, componentId);
                JSONArray componentArray = new JSONArray();
                for (ComponentInfo2 componentInfo : componentList) {
                    componentArray.put(componentInfo.toJson());
                }
                json.put(COMPONENT_LIST_KEY, componentArray);
            } catch (JSONException e) {
                // should never happen!
                throw new IllegalStateException("Should not happen. ", e);
            }
            return json;
        }
    }
    
    public static class ComponentInfo2 {
        public static final String DID_KEY = "did";
        public static final String COMPONENT_ID_KEY = "componentId";
        public static final String BATTERY_INFO_KEY = "batteryInfo";
        public static final String NOISE_INFO_KEY = "noiseInfo";
        public static final String LOCATION_INFO_KEY = "locationInfo";
        
        public String did;
        public int componentId;
        public BatteryInfo2 batteryInfo;
        public NoiseInfo2 noiseInfo;
        public LocationInfo2 locationInfo;
        
        public static ComponentInfo2 fromJson(JSONObject json) {
            ComponentInfo2 data  = new ComponentInfo2();
            data.did = json.optString(DID_KEY, null);
            data.componentId = json.optInt(COMPONENT_ID_KEY, 0);
            // A battery, noise or location value that is missing or not an object leaves that
            // field null.
            JSONObject batteryJson = json.optJSONObject(BATTERY_INFO_KEY);
            if (batteryJson != null) {
                data.batteryInfo = BatteryInfo2.fromJson(batteryJson);
            }
            JSONObject noiseInfoJson = json.optJSONObject(NOISE_INFO_KEY);
            if (noiseInfoJson != null) {
                data.noiseInfo = NoiseInfo2.fromJson(noiseInfoJson);
            }
            JSONObject locationInfoJson = json.optJSONObject(LOCATION_INFO_KEY);
            if (locationInfoJson != null) {
                data.locationInfo = LocationInfo2.fromJson(locationInfoJson);
            }
            return data;
        }
        
        public JSONObject toJson() {
            JSONObject json  = new JSONObject();
            try {
                json.put(DID_KEY, did);
                json.put(COMPONENT_ID_KEY, componentId);
                // Optional parts are written only when set, which matches fromJson leaving them
                // null when their key is missing.
                if (batteryInfo != null) {
                    json.put(BATTERY_INFO_KEY, batteryInfo.toJson());
                }
                if (noiseInfo != null) {
                    json.put(NOISE_INFO_KEY, noiseInfo.toJson());
                }
                
                if (locationInfo != null) {
                    json.put(LOCATION_INFO_KEY, locationInfo.toJson());
                }
                return json;
            } catch (JSONException e) {
                // should never happen!
                throw new IllegalStateException("Should not happen. ", e);
            }
        }
    }
    
    public static class BatteryInfo2 {
        public static final String LEVEL_KEY = "level";
        public static final String CHARGING_KEY = "charging";
        public static final String UPDATE_TIME_KEY = "updateTime";
        
        public int level;
        public boolean charging;
        public long updateTime;
        
        public static BatteryInfo2 fromJson(JSONObject json) {
            BatteryInfo2 data = new BatteryInfo2();
            // Missing fields default to level 0, not charging, and updateTime 0.
            data.level = json.optInt(LEVEL_KEY, 0);
            data.charging = json.optBoolean(CHARGING_KEY, false);
            data.updateTime = json.optLong(UPDATE_TIME_KEY, 0);
            return data;
        }
        
        public JSONObject toJson() {
            JSONObject json  = new JSONObject();
            try {
                json.put(LEVEL_KEY, level);
                json.put(CHARGING_KEY, charging);
                json.put(UPDATE_TIME_KEY, updateTime);
                return json;
            } catch (JSONException e) {
                // should never happen!
                throw new IllegalStateException("Should not happen. ", e);
            }
        }
        
    }
    
    public static class NoiseInfo2 {
        public static final String NOISE_MSG_ID_KEY = "noiseMsgId";
        public static final String NOISE_STATUS_KEY = "noiseStatus";
        public static final String UPDATE_TIME_KEY = "updateTime";
        public static final String END_TIME_KEY = "endTime";
        
        public String noiseMsgId;
        public String noiseStatus;
        public long updateTime;
        /**
         * Boxed so that "no end time" (null) stays distinct from 0; it is read only when the key
         * exists and written only when non-null.
         */
        public Long endTime;
        
        public static NoiseInfo2 fromJson(JSONObject json) {
            NoiseInfo2 data = new NoiseInfo2();
            data.noiseMsgId = json.optString(NOISE_MSG_ID_KEY, null);
            data.noiseStatus = json.optString(NOISE_STATUS_KEY, null);
            data.updateTime = json.optLong(UPDATE_TIME_KEY, 0);
            if (json.has(END_TIME_KEY)) {
                // optLong without a fallback gives 0 when the value is present but not numeric.
                data.endTime = json.optLong(END_TIME_KEY);
            }
            return data;
        }
        
        public JSONObject toJson() {
            JSONObject json  = new JSONObject();
            try {
                json.put(NOISE_MSG_ID_KEY, noiseMsgId);
                json.put(NOISE_STATUS_KEY, noiseStatus);
                json.put(UPDATE_TIME_KEY, updateTime);
                if (endTime != null) {
                    json.put(END_TIME_KEY, endTime);
                }
                return json;
            } catch (JSONException e) {
                // should never happen!
                throw new IllegalStateException("Should not happen. ", e);
            }
        }
        
    }
    
    public static class LocationInfo2 {
        public static final String PROVIDER_KEY = "provider";
        public static final String LONGITUDE_KEY = "longitude";
        public static final String LATITUDE_KEY = "latitude";
        public static final String ACCURACY_KEY = "accuracy";
        public static final String TIME_KEY = "time";
        
        public String provider;
        /**
         * NaN marks an unknown value; a location parsed without longitude or latitude keeps NaN.
         */
        public double longitude = Double.NaN;
        public double latitude = Double.NaN;
        public float accuracy = Float.NaN;
        public long time;
        
        public static LocationInfo2 fromJson(JSONObject json) {
            LocationInfo2 data = new LocationInfo2();
            data.provider = json.optString(PROVIDER_KEY, null);
            data.longitude = json.optDouble(LONGITUDE_KEY, Double.NaN);
            data.latitude = json.optDouble(LATITUDE_KEY, Double.NaN);
            // Read as a double and narrowed to float, so 12.345678901 is stored as about
            // 12.345679.
            data.accuracy = (float) json.optDouble(ACCURACY_KEY, Double.NaN);
            data.time = json.optLong(TIME_KEY, 0);
            return data;
        }
        
        public JSONObject toJson() {
            JSONObject json  = new JSONObject();
            try {
                json.put(PROVIDER_KEY, provider);
                // org.json rejects NaN with a JSONException, so unknown coordinates and accuracy
                // are left out rather than written, and fromJson reads the missing keys back as
                // NaN.
                if (!Double.isNaN(longitude)) json.put(LONGITUDE_KEY, longitude);
                if (!Double.isNaN(latitude)) json.put(LATITUDE_KEY, latitude);
                if (!Float.isNaN(accuracy)) json.put(ACCURACY_KEY, accuracy);
                // Always written, as 0 when it was never set or was missing from the parsed JSON.
                json.put(TIME_KEY, time);
                return json;
            } catch (JSONException e) {
                // should never happen!
                throw new IllegalStateException("Should not happen. ", e);
            }
        }
    }
}
