/*
 * Recursively turns org.json values into plain Java ones: objects become maps and arrays become
 * lists. toJavaObject and toMap call each other for nested values, JSONObject.NULL becomes null
 * and any other value passes through unchanged. getLong stands apart: it parses a field as a long.
 */
package app.cloud.util;

import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static Object toJavaObject(Object jsonObj) {
        if (jsonObj instanceof JSONObject) {
            return toMap((JSONObject) jsonObj);
        }
        if (jsonObj instanceof JSONArray) {
            JSONArray jsonArr = (JSONArray) jsonObj;
            int len = jsonArr.length();
            List<Object> result = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                result.add(toJavaObject(jsonArr.opt(i)));
            }
            return result;
        }
        // JSONObject.NULL is not a JSONObject instance, so it reaches this check and is mapped to
        // a real null.
        if (jsonObj == JSONObject.NULL) {
            return null;
        }
        return jsonObj;
    }

    public static long getLong(JSONObject jo, String key) throws JSONException {
        // getString turns numbers into text, so both "123" and 123 parse. Text that is not an
        // integer, such as "1.5", throws NumberFormatException, and a missing key throws
        // JSONException.
        return Long.parseLong(jo.getString(key));
    }

    public static Map<String, Object> toMap(JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }
        // ArrayMap orders entries by key hash, so the map does not keep the JSON key order.
        Map<String, Object> result = new ArrayMap<>();
        Iterator<String> keys = jsonObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObj.opt(key);
            result.put(key, toJavaObject(value));
        }
        return result;
    }
}
