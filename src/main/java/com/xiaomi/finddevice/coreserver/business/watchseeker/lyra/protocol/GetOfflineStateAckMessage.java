/*
 * Plain-JSON reply with a single boolean result, read and written with org.json instead of Gson.
 */
package com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOfflineStateAckMessage extends NoEncryptLyraMessage {
    public boolean result;


    public GetOfflineStateAckMessage() {
        super(LyraMessage.MESSAGE_CODE_GET_OFFLINE_FIND_STATE_ACK);
    }


    @Override
    public void initBy(byte[] bytes) {

        String jsonString = new String(bytes, StandardCharsets.UTF_8);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // optBoolean returns false when the "result" key is absent.
            result = jsonObject.optBoolean("result");
        } catch (JSONException e) {
            // Malformed JSON also reads as false, so a parse failure looks the same as a negative
            // answer.
            result = false;
        }
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Only "result" is written, so the text is {"result":true} or {"result":false},
            // without the messageCode that the Gson-based messages carry.
            jsonObject.put("result", result);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return jsonObject.toString();
    }
}
