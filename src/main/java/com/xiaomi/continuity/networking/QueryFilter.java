package com.xiaomi.continuity.networking;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gathers the options for a device query and serialises them to a JSON object string. The type
 * list and service string are written only when set, while both boolean flags are always written.
 * With defaults the result holds just syncCloud and containsOffline, both false.
 */
public class QueryFilter {
    public List<Integer> typeFilter;
    public String serviceFilter;
    public boolean syncCloud = false;
    public boolean containsOffline = false;

    public void setContainsOffline(boolean containsOffline) {
        this.containsOffline = containsOffline;
    }

    public void setTypeFilter(List<Integer> typeFilter) {
        this.typeFilter = typeFilter;
    }

    @Deprecated
    public void setServiceFilter(String serviceFilter) {
        this.serviceFilter = serviceFilter;
    }

    public void setSyncCloud(boolean syncCloud) {
        this.syncCloud = syncCloud;
    }

    public String toJsonString() {
        JSONObject jsonObj = new JSONObject();
        try {
            if(typeFilter != null && typeFilter.size() > 0) {
                JSONArray array = new JSONArray();
                for(int deviceType : typeFilter) {
                    array.put(deviceType);
                }
                jsonObj.put("typeFilter", array);
            }
            // Unlike typeFilter, an empty string is still written here; only null is skipped.
            if(serviceFilter != null) {
                jsonObj.put("serviceFilter", serviceFilter);
            }
            jsonObj.put("syncCloud", syncCloud);
            jsonObj.put("containsOffline", containsOffline);
        } catch (JSONException e) {
            // ignore
        }
        return jsonObj.toString();
    }
}
