/*
 * Persists one TrackStatus as a JSON string under a single key in a device-protected
 * SharedPreferences file. Because the file lives in device-protected storage, it is readable
 * before the user unlocks. Saving null deletes the entry, and load returns null whenever nothing
 * usable is stored.
 */
package com.xiaomi.finddevice.v2.track;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import miui.cloud.common.XLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackManagerStatusStorage {
    public static void save(Context ctx, TrackStatus status) {
        Context cWrap = ctx.createDeviceProtectedStorageContext();
        SharedPreferences sp = cWrap.getSharedPreferences(
                "tmss", 0);
        if (status == null) {
            // commit() writes synchronously, so a load that follows already sees the removal or
            // the new value.
            sp.edit().remove("tmss_entry").commit();
        } else {
            sp.edit().putString("tmss_entry",
                    status.toJson().toString()).commit();
        }
    }

    public static TrackStatus load(Context ctx) {
        Context cWrap = ctx.createDeviceProtectedStorageContext();
        SharedPreferences sp = cWrap.getSharedPreferences(
                "tmss", 0);
        String gotSPString = sp.getString("tmss_entry", null);
        JSONObject gotJSON = null;

        // A missing or empty string, or JSON that fails to parse, all yield null, which is the
        // same result as after save(null).
        if (!TextUtils.isEmpty(gotSPString)) {
            try {
                gotJSON = new JSONObject(gotSPString);
            } catch (JSONException e) {
                XLogger.loge("Bad stroage. ");
            }
        }
        return gotJSON != null ? TrackStatus.fromJson(gotJSON) : null;
    }
}
