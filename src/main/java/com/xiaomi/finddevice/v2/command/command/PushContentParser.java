package com.xiaomi.finddevice.v2.command.command;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the payload version of a push command: V0 payloads ({command, msgId, time, digest}) have
 * no "version" field; later ones carry it beside msgId, timestamp and the encrypted content.
 */
public class PushContentParser {

    public static PushContent parse(String pushContent) throws JSONException {
        JSONObject json = new JSONObject(pushContent);
        return new PushContent(json, json.has("version") ? json.getInt("version") : 0);
    }
}
