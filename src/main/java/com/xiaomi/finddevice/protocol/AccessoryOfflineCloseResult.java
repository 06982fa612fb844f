/*
 * Wraps the cloud reply to closing offline find for an accessory. fromJson stores the JSON key
 * "status" in the offlineFindStatus field and throws JSONException when that key is missing.
 */
package com.xiaomi.finddevice.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessoryOfflineCloseResult {
    public final String offlineFindStatus;

    private AccessoryOfflineCloseResult(String offlineFindStatus) {
        this.offlineFindStatus = offlineFindStatus;
    }

    public static AccessoryOfflineCloseResult fromJson(JSONObject data) throws JSONException {
        return new AccessoryOfflineCloseResult(data.getString("status"));
    }

    @Override
    public String toString() {
        return "AccessoryOfflineCloseResult{" +
                "offlineFindStatus='" + offlineFindStatus + '\'' +
                '}';
    }
}
