package com.xiaomi.finddevice.v2.command.command;

import org.json.JSONObject;

/**
 * A push command's JSON and its payload version (0 when the JSON carries no "version").
 */
public class PushContent {
    private final JSONObject json;
    private final int version;

    public PushContent(JSONObject json, int version) {
        this.json = json;
        this.version = version;
    }

    public JSONObject getJson() {
        return json;
    }

    public int getVersion() {
        return version;
    }
}
