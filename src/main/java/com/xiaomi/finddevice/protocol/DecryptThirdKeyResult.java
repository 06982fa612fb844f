/*
 * Holds the thirdKey string from a cloud reply. fromJson reads it with getString, so a missing key
 * throws JSONException.
 */
package com.xiaomi.finddevice.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class DecryptThirdKeyResult {
    public final String thirdKey;

    private DecryptThirdKeyResult(String thirdKey) {
        this.thirdKey = thirdKey;
    }

    public static DecryptThirdKeyResult fromJson(JSONObject data) throws JSONException {
        return new DecryptThirdKeyResult(data.getString("thirdKey"));
    }
}
