/*
 * Parses the offline-find section of a cloud JSON reply into an immutable value object, and can
 * write it back as JSON. fromJson is the only way to create an instance, because the constructor
 * is private. It turns a null object or a "disable" status into a fixed disabled instance with
 * zero numbers and null strings. Any other status is copied as given, with key fields taken from
 * the nested encrypt object and the nearby duration from the policy object.
 */
package com.xiaomi.finddevice.protocol;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.proxy.Logger;

public class CloudOfflineFindInfo {
    /**
     * "disable" marks the feature off; any other value, including an empty string, is kept exactly
     * as received.
     */
    public final String status;
    public final String encryptedOfflineFindRootKey;
    public final long appKeyVersion;
    /**
     * Sequence and timestamp come from top-level keys and fall back to 0 when absent.
     */
    public final long openOfflineFindSeq;
    public final long openOfflineFindTs;
    public final String offlineIv;
    public final String rootKeyIv;
    public final String algorithmType;
    public final long nearbyTotalSecs;

    /**
     * Private, so every instance is built by fromJson, which supplies all nine values.
     */
    private CloudOfflineFindInfo(
            String status,
            String encryptedOfflineFindRootKey,
            long appKeyVersion,
            long openOfflineFindSeq,
            long openOfflineFindTs,
            String offlineIv,
            String rootKeyIv,
            String algorithmType,
            long nearbyTotalSecs
    ) {
        this.status = status;
        this.encryptedOfflineFindRootKey = encryptedOfflineFindRootKey;
        this.appKeyVersion = appKeyVersion;
        this.openOfflineFindSeq = openOfflineFindSeq;
        this.openOfflineFindTs = openOfflineFindTs;
        this.offlineIv = offlineIv;
        this.rootKeyIv = rootKeyIv;
        this.algorithmType = algorithmType;
        this.nearbyTotalSecs = nearbyTotalSecs;
    }

    public static CloudOfflineFindInfo fromJson(JSONObject offlineFindJson) {
        // A null input is handled like an explicit disable, so callers never get null back.
        if (offlineFindJson == null) {
            return new CloudOfflineFindInfo("disable", null, 0, 0, 0, null, null, null, 0);
        }

        // optString returns an empty string for a missing status, which does not equal "disable",
        // so an object without a status takes the enabled branch and keeps that empty status.
        if ("disable".equals(offlineFindJson.optString("status"))) {
            return new CloudOfflineFindInfo("disable", null, 0, 0, 0, null, null, null, 0);
        } else {
            String offlineIv = null;
            String rootKeyIv = null;
            String algorithmType = null;
            long appKeyVersion = 0;
            String encryptedOfflineFindRootKey = null;

            // 加密相关字段位于嵌套的 offlineFindEncryptInfo 对象中
            JSONObject encrypt = offlineFindJson.optJSONObject("offlineFindEncryptInfo");
            if (encrypt != null) {
                // When the encrypt object is missing, these keep the null and 0 defaults set
                // above, so the instance has no key material.
                appKeyVersion = encrypt.optLong("appKeyVersion", 0);
                encryptedOfflineFindRootKey = encrypt.optString("encryptedRootKey", null);
                offlineIv = encrypt.optString("iv", null);
                rootKeyIv = encrypt.optString("rootKeyIv");
                algorithmType = encrypt.optString("algorithmType");
            }

            Logger.log("offlineFindPolicy: " + offlineFindJson.optJSONObject("offlineFindPolicy"));
            // When offlineFindPolicy is absent for a non-disabled status, nearbyTotalSecs
            // defaults to 0. The log line above records the value first, so the missing
            // policy shows up in the log.
            JSONObject offlinePolicy = offlineFindJson.optJSONObject("offlineFindPolicy");
            // Example: {"status":"on","offlineFindPolicy":{"nearbyTotalSecs":600}} gives
            // nearbyTotalSecs 600, and with no encrypt object appKeyVersion stays 0.
            long nearbyTotalSecs = offlinePolicy != null ? offlinePolicy.optLong("nearbyTotalSecs", 0) : 0;

            return new CloudOfflineFindInfo(
                    offlineFindJson.optString("status"),
                    encryptedOfflineFindRootKey,
                    appKeyVersion,
                    offlineFindJson.optLong("openOfflineFindSeq", 0),
                    offlineFindJson.optLong("openOfflineFindTs", 0),
                    offlineIv,
                    rootKeyIv,
                    algorithmType,
                    nearbyTotalSecs
            );
        }
    }

    /**
     * Writes only the status, sequence, timestamp and nested encrypt info, in the same key names
     * that fromJson reads. nearbyTotalSecs and offlineFindPolicy are not written, so reading this
     * output back with fromJson gives a nearbyTotalSecs of 0.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("status", this.status);
            json.put("openOfflineFindSeq", this.openOfflineFindSeq);
            json.put("openOfflineFindTs", this.openOfflineFindTs);

            JSONObject encrypt = new JSONObject();
            encrypt.put("appKeyVersion", this.appKeyVersion);
            encrypt.put("encryptedRootKey", this.encryptedOfflineFindRootKey);
            encrypt.put("iv", this.offlineIv);
            encrypt.put("rootKeyIv", this.rootKeyIv);
            encrypt.put("algorithmType", this.algorithmType);

            json.put("offlineFindEncryptInfo", encrypt);
            return json;
        } catch (JSONException e) {
            // The checked JSONException is wrapped as unchecked, so callers of toJson and
            // toJsonString need no try block.
            throw new RuntimeException(e);
        }
    }

    public String toJsonString() {
        return toJson().toString();
    }

    @Override
    public String toString() {
        // Prints only the root key, the app key version and the sequence; status, both ivs,
        // timestamp, algorithm and nearby seconds are left out.
        return "OfflineFindInfo{" +
                "encryptOfflineFindRootKey='" + encryptedOfflineFindRootKey + '\'' +
                ", appKeyVersion=" + appKeyVersion +
                ", openOfflineFindSeq=" + openOfflineFindSeq +
                '}';
    }
}
