/*
 * Wraps the cloud reply to closing an accessory and keeps only its status string. fromJson reads
 * it with getString, so a reply without "status" throws JSONException.
 */
package com.xiaomi.finddevice.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessoryCloseResult {

    public final String status;

    private AccessoryCloseResult(String status) {
        this.status = status;
    }

    public static AccessoryCloseResult fromJson(JSONObject data) throws JSONException {
        return new AccessoryCloseResult(data.getString("status"));
    }

    @Override
    public String toString() {
        return "AccessoryCloseResult{" +
                "status='" + status + '\'' +
                '}';
    }

}
