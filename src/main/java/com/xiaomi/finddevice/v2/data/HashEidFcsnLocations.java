/*
 * Keeps an in-memory map from hashEid to a list of FcsnLocation entries, mirrored in a
 * SharedPreferences file where each key holds that list as a JSON array string. Every public
 * method is synchronized and calls ensureInit first, which loads the whole file into the map once.
 * After that, add, remove and clear update the map and the matching preference entry together,
 * using apply so the disk write happens asynchronously.
 */
package com.xiaomi.finddevice.v2.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 持久化缓存：按hashEid分类的设备位置缓存
 */
public class HashEidFcsnLocations {

    /**
     * Null until the first ensureInit; afterwards it holds the loaded and updated lists for the
     * life of the process.
     */
    private static Map<String, List<FcsnLocation>> sHashEidFcsnLocations;

    public static synchronized void add(Context context, String hashEid, FcsnLocation fcsnLocation) {
        ensureInit(context);
        List<FcsnLocation> fcsnLocations = sHashEidFcsnLocations.get(hashEid);
        if (fcsnLocations == null) {
            fcsnLocations = new ArrayList<>();
            sHashEidFcsnLocations.put(hashEid, fcsnLocations);
        }
        fcsnLocations.add(fcsnLocation);
        // Rewrites the whole list for this key, not just the new entry; for example, a third add
        // stores a three-element JSON array.
        getSharedPrefs(context).edit()
                .putString(hashEid, FcsnLocation.toJSONArray(fcsnLocations).toString())
                .apply();
    }

    public static synchronized void clear(Context context) {
        ensureInit(context);
        sHashEidFcsnLocations.clear();
        getSharedPrefs(context).edit().clear().apply();
    }

    private static synchronized void ensureInit(Context context) {
        if (sHashEidFcsnLocations != null) {
            return;
        }
        sHashEidFcsnLocations = new HashMap<>();
        // 从持久化存储中加载
        Map<String, ?> sharedPrefsMap = getSharedPrefs(context).getAll();
        for (Map.Entry<String, ?> entry : sharedPrefsMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Non-string preference values are skipped and never enter the map.
            if (!(value instanceof String)) {
                continue;
            }
            try {
                JSONArray fcsnLocationsJSONArray = new JSONArray((String) value);
                sHashEidFcsnLocations.put(key,
                        FcsnLocation.fromJSONArray(fcsnLocationsJSONArray));
            } catch (JSONException e) {
                throw new IllegalStateException("should never happen", e);
            }
        }
    }

    public static synchronized List<FcsnLocation> get(Context context, String hashEid) {
        ensureInit(context);
        // Returns null for an unknown hashEid, otherwise the cached list itself, so changes made
        // to it are not persisted until the next add for that key.
        return sHashEidFcsnLocations.get(hashEid);
    }

    private static SharedPreferences getSharedPrefs(Context context) {
        // Device-protected storage keeps the file readable before the user first unlocks the
        // device.
        return context.createDeviceProtectedStorageContext()
                .getSharedPreferences("hash_eid_fcsn_locations", Context.MODE_PRIVATE);
    }

    public static synchronized void remove(Context context, String hashEid) {
        ensureInit(context);
        sHashEidFcsnLocations.remove(hashEid);
        getSharedPrefs(context).edit().remove(hashEid).apply();
    }

}
