package com.xiaomi.clientreport.data;

import org.json.JSONObject;

/**
 * Base of the client reports: a report turns itself into JSON, and subclasses such as
 * EventClientReport add their own fields to the object this gives.
 */
public class BaseClientReport {
    public JSONObject toJson() {
        return new JSONObject();
    }

    public String toJsonString() {
        JSONObject json = toJson();
        return json == null ? "" : json.toString();
    }
}
