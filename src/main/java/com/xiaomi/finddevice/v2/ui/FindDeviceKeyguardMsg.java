/*
 * Value holder for a lock message's text and phone number, read from and written to JSON under the
 * keys content and phone.
 */
package com.xiaomi.finddevice.v2.ui;

import org.json.JSONException;
import org.json.JSONObject;

public class FindDeviceKeyguardMsg {

    public final String words;
    public final String phone;

    public static FindDeviceKeyguardMsg fromJSON(JSONObject json) {
        // Missing keys give null, not an empty string.
        String words = json.optString("content", null);
        String phone = json.optString("phone", null);

        return new FindDeviceKeyguardMsg(words, phone);
    }

    public FindDeviceKeyguardMsg(String words, String phone) {
        this.words = words;
        this.phone = phone;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            json.put("content", words);
            json.put("phone", phone);
        } catch (JSONException e) {
            // The keys are fixed and the values are strings, so put is not expected to throw; any
            // JSONException becomes unchecked.
            throw new RuntimeException("Should not happen. ", e);
        }

        return json;
    }

}
