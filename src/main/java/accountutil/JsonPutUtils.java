/*
 * Copies parallel key and value arrays into a given JSONObject, with one static method per value
 * type. Each method puts only the values that ParamChecker accepts and returns the same object, so
 * calls can be chained.
 */
package accountutil;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPutUtils {

    public static JSONObject putIntArray(JSONObject json,String[] keys ,int[] values) throws JSONException {
        // The loop is bounded by keys, so values must be at least as long as keys and any extra
        // values are ignored. A repeated key keeps the last accepted value, because JSONObject.put
        // replaces an existing entry.
        for (int i = 0; i < keys.length; i++){
            if (ParamChecker.isValidInt(values[i])) {
                json.put(keys[i], values[i]);
            }
        }
        return json;
    }
    public static JSONObject putLongArray(JSONObject json,String[] keys ,long[] values) throws JSONException {
        for (int i = 0; i < keys.length; i++){
            if (ParamChecker.isValidLong(values[i])) {
                json.put(keys[i], values[i]);
            }
        }
        return json;
    }
    public static JSONObject putStringArray(JSONObject json,String[] keys ,String[] values) throws JSONException {
        for (int i = 0; i < keys.length; i++){
            // A rejected value leaves its key absent instead of writing a placeholder.
            if (ParamChecker.isNotEmpty(values[i])) {
                json.put(keys[i], values[i]);
            }
        }
        return json;
    }
}
