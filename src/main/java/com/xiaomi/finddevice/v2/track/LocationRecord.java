/*
 * Holds one location sample as a mutable LocationRecordData, wrapped by a LocationRecord that only
 * reads it. Both convert to and from a flat JSON object. toData and toRecord build a fresh data
 * object by serialising to JSON and parsing it back, rather than reusing the wrapped instance.
 */
package com.xiaomi.finddevice.v2.track;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationRecord {

    public static final int VERSION = 1;

    /**
     * This is the very instance passed to the constructor, and the getters read its fields live,
     * so later changes to it show through.
     */
    public final LocationRecordData data;

    public LocationRecord(LocationRecordData data) {
        this.data = data;
    }

    public String getProvider() {
        return data.provider;
    }

    public long getTime() {
        return data.time;
    }

    public double getLongitude() {
        return data.longitude;
    }

    public double getLatitude() {
        return data.latitude;
    }

    public float getAccuracy() {
        return data.accuracy;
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

    public LocationRecordData toData() {
        return LocationRecordData.fromJson(toJson());
    }

    public JSONObject toJson() {
        return data.toJson();
    }

    public static class LocationRecordData {
        // json tag.
        public static final String PROVIDER_KEY = "provider";
        public static final String TIME_KEY = "time";
        public static final String LONGI_KEY = "longi";
        public static final String LATI_KEY = "lati";
        public static final String ACC_KEY = "acc";
        public static final String ENCODED_JSON_KEY = "encoded_json";
        public static final String ENCODED_BINARY_KEY = "encoded_binary";
        public static final String FLAGS_KEY = "flags";

        public String provider;
        public long time;

        /**
         * NaN marks a coordinate or accuracy that was never set, and fromJson falls back to these
         * same defaults when a key is missing.
         */
        public double longitude = Double.NaN;
        public double latitude = Double.NaN;
        public float accuracy = Float.NaN;

        public JSONObject encodedJson;
        public String encodedBinary;
        public int flags;

        public static LocationRecordData fromJson(JSONObject json) {
            LocationRecordData data = new LocationRecordData();
            // The null fallback keeps a missing provider as null instead of an empty string;
            // toJson drops the key for a null value, so null survives the round trip.
            data.provider = json.optString(PROVIDER_KEY, null);
            data.time = json.optLong(TIME_KEY, data.time);
            data.longitude = json.optDouble(LONGI_KEY, data.longitude);
            data.latitude = json.optDouble(LATI_KEY, data.latitude);
            // Accuracy is read as a double and narrowed to float, so the string "4.5" written by
            // toJson comes back as 4.5f.
            data.accuracy = (float) json.optDouble(ACC_KEY, data.accuracy);

            // A key holding something other than an object still yields null, because
            // optJSONObject returns null for a non-object value.
            if (json.has(ENCODED_JSON_KEY)) {
                data.encodedJson = json.optJSONObject(ENCODED_JSON_KEY);
            } else {
                data.encodedJson = null;
            }
            data.encodedBinary = json.optString(ENCODED_BINARY_KEY, null);
            data.flags = json.optInt(FLAGS_KEY, data.flags);

            return data;
        }

        public LocationRecord toRecord() {
            return new LocationRecord(LocationRecordData.fromJson(toJson()));
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put(PROVIDER_KEY, provider);
                json.put(TIME_KEY, time);
                // Coordinates and accuracy are stored as strings because org.json rejects NaN
                // numbers; an unset longitude is written as "NaN" and parsed back to NaN by
                // fromJson.
                json.put(LONGI_KEY, Double.toString(longitude));
                json.put(LATI_KEY, Double.toString(latitude));
                json.put(ACC_KEY, Float.toString(accuracy));

                json.put(ENCODED_JSON_KEY, encodedJson);
                json.put(ENCODED_BINARY_KEY, encodedBinary);
                json.put(FLAGS_KEY, flags);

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
}
