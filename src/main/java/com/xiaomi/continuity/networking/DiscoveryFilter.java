/*
 * Holds the criteria for a discovery request: device types, trusted types, medium types and one
 * service name. It can be built empty and filled through setters, or rebuilt from the JSON that
 * toJsonString writes. Both directions use the same four keys, and the service name goes through
 * ServiceName.toMergeString on output and ServiceName.parse on input. Any field left null means
 * that criterion is absent from the JSON.
 */
package com.xiaomi.continuity.networking;

import com.xiaomi.continuity.ServiceName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryFilter {
    /**
     * Each list stays null unless it is set or its key is present in the parsed JSON.
     */
    public List<Integer> deviceTypes;
    public List<Integer> trustedTypes;
    public ServiceName serviceName;
    public List<Integer> mediumTypes;

    public DiscoveryFilter(){}

    /**
     * Parses the same layout that toJsonString produces, reading keys in a fixed order: device,
     * trusted, service, medium.
     */
    public DiscoveryFilter(String json) {
        if (json == null) {
            // A null argument parses as an empty object, so every field stays null.
            json = "{}";
        }
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
            if(jsonObj.has("deviceTypeFilter")) {
                // getJSONArray throws JSONException if the key holds a non-array value; the catch
                // below then leaves this field and every later one null, while fields parsed
                // earlier keep their values.
                JSONArray arr = jsonObj.getJSONArray("deviceTypeFilter");
                if(arr != null) {
                    deviceTypes = new ArrayList<>();
                    for(int i=0; i<arr.length(); i++) {
                        // optInt yields 0 for entries that are not numbers, so ["x", 3] becomes
                        // [0, 3].
                        int type = arr.optInt(i);
                        deviceTypes.add(type);
                    }
                }
            }
            if(jsonObj.has("trustedTypeFilter")) {
                JSONArray arr = jsonObj.getJSONArray("trustedTypeFilter");
                if(arr != null) {
                    trustedTypes = new ArrayList<>();
                    for(int i=0; i<arr.length(); i++) {
                        int type = arr.optInt(i);
                        trustedTypes.add(type);
                    }
                }
            }
            if(jsonObj.has("serviceFilter")) {
                // A present but non-string value falls back to "" before parsing.
                serviceName = ServiceName.parse(jsonObj.optString("serviceFilter", ""));
            }
            if(jsonObj.has("mediumTypeFilter")) {
                JSONArray arr = jsonObj.getJSONArray("mediumTypeFilter");
                if(arr != null) {
                    mediumTypes = new ArrayList<>();
                    for(int i=0; i<arr.length(); i++) {
                        int type = arr.optInt(i);
                        mediumTypes.add(type);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<Integer> getDeviceTypes() {
        return deviceTypes;
    }

    public List<Integer> getMediumTypes() {
        return mediumTypes;
    }

    public ServiceName getServiceName() {
        return serviceName;
    }

    public List<Integer> getTrustedTypes() {
        return trustedTypes;
    }

    public void setDeviceTypes(List<Integer> deviceTypes) {
        this.deviceTypes = deviceTypes;
    }

    public void setMediumTypes(List<Integer> mediumTypes) {
        this.mediumTypes = mediumTypes;
    }

    public void setServiceName(ServiceName serviceName) {
        this.serviceName = serviceName;
    }

    public void setTrustedTypes(List<Integer> trustedTypes) {
        this.trustedTypes = trustedTypes;
    }


    /**
     * Serialises the filter as a JSON object, writing only the criteria that are set.
     */
    public String toJsonString() {
        JSONObject jsonObj = new JSONObject();
        try {
            // Empty lists are skipped like null ones, so an empty list read back by the JSON
            // constructor comes back as null.
            if(deviceTypes != null && deviceTypes.size() > 0) {
                JSONArray array = new JSONArray();
                for(int deviceType : deviceTypes) {
                    array.put(deviceType);
                }
                jsonObj.put("deviceTypeFilter", array);
            }
            if(trustedTypes != null && trustedTypes.size() > 0) {
                JSONArray array = new JSONArray();
                for(int trustedType : trustedTypes) {
                    array.put(trustedType);
                }
                jsonObj.put("trustedTypeFilter", array);
            }
            if(serviceName != null) {
                jsonObj.put("serviceFilter", serviceName.toMergeString());
            }
            if(mediumTypes != null && mediumTypes.size() > 0) {
                JSONArray array = new JSONArray();
                for(int mediumType : mediumTypes) {
                    array.put(mediumType);
                }
                jsonObj.put("mediumTypeFilter", array);
            }
        } catch (JSONException e) {
            // ignore
        }
        return jsonObj.toString();
    }
}
