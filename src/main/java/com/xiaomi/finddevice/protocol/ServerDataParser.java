/*
 * Unwraps server JSON responses: each static method takes the response's "data" object and passes
 * it to the matching result type's fromJson factory.
 */
package com.xiaomi.finddevice.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerDataParser {
    public static DecryptThirdKeyResult parseDecryptThirdKey(JSONObject result) throws JSONException {
        // getJSONObject throws JSONException when "data" is missing or is not an object, and that
        // exception reaches the caller unchanged.
        return DecryptThirdKeyResult.fromJson(result.getJSONObject("data"));
    }

    public static AccessoryOpenResult parseAccessoryOpen(JSONObject result) throws JSONException {
        return AccessoryOpenResult.fromJson(result.getJSONObject("data"));
    }

    public static AccessoryOfflineOpenResult parseAccessoryOfflineOpen(JSONObject result) throws JSONException {
        return AccessoryOfflineOpenResult.fromJson(result.getJSONObject("data"));
    }

    public static AccessoryOfflineCloseResult parseAccessoryOfflineClose(JSONObject result) throws JSONException {
        return AccessoryOfflineCloseResult.fromJson(result.getJSONObject("data"));
    }

    public static AccessoryCloseResult parseAccessoryClose(JSONObject result) throws JSONException {
        return AccessoryCloseResult.fromJson(result.getJSONObject("data"));
    }
}
