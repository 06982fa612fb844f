/*
 * Adds the event id, type, time and content to the base report's JSON. A null base JSON or a
 * JSONException makes toJson return null. toJsonString simply delegates to the base class.
 */
package com.xiaomi.clientreport.data;

import org.json.JSONException;
import org.json.JSONObject;

public class EventClientReport extends BaseClientReport {
    public String eventContent;

    public String eventId;

    public int eventType;
    public long eventTime;

    @Override
    public JSONObject toJson() {
        try {
            JSONObject json = super.toJson();
            if (json == null) {
                return null;
            }
            json.put("eventId", this.eventId);
            json.put("eventType", this.eventType);
            json.put("eventTime", this.eventTime);
            // Null content is written as an empty string, so the eventContent key is always
            // present.
            json.put("eventContent", this.eventContent == null ? "" : this.eventContent);
            return json;
        } catch (JSONException e) {
            com.xiaomi.channel.commonutils.logger.PushLog.logException(e);
            return null;
        }
    }

    @Override
    public String toJsonString() {
        return super.toJsonString();
    }
}
