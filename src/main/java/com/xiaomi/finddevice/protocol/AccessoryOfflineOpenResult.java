/*
 * Wraps the cloud reply to opening offline find for an accessory. It hands the whole reply object
 * to CloudOfflineFindInfo.fromJson, so that parser's rules on status, the encryption block and the
 * required policy object apply at the top level of the reply.
 */
package com.xiaomi.finddevice.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessoryOfflineOpenResult {
    public final CloudOfflineFindInfo cloudOfflineFindInfo;

    public AccessoryOfflineOpenResult(CloudOfflineFindInfo cloudOfflineFindInfo) {
        this.cloudOfflineFindInfo = cloudOfflineFindInfo;
    }

    public static AccessoryOfflineOpenResult fromJson(JSONObject resultJson) throws JSONException {
        return new AccessoryOfflineOpenResult(CloudOfflineFindInfo.fromJson(resultJson));
    }

    @Override
    public String toString() {
        return "AccessoryOfflineOpenResult{" +
                ", offlineFindInfo=" + cloudOfflineFindInfo +
                '}';
    }
}
