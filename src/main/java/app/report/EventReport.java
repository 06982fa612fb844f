/*
 * Event report that extends the base report's JSON with an id, type, time and content.
 */
package app.report;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

public class EventReport extends ReportBase {

    public String eventId;
    public int eventType;
    public long eventTime;
    public String eventContent;

    public static EventReport create() {
        return new EventReport();
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject toJson = super.toJson();
            if (toJson == null) {
                return null;
            }
            // org.json drops the key when the value put is null, so a null eventId leaves
            // "eventId" out.
            toJson.put("eventId", this.eventId);
            toJson.put("eventType", this.eventType);
            toJson.put("eventTime", this.eventTime);
            String eventContent = this.eventContent;
            // Unlike the id, the content key is always written: null becomes an empty string, e.g.
            // {"eventContent":""}.
            toJson.put("eventContent", eventContent == null ? "" : eventContent);
            return toJson;
        } catch (JSONException e) {
            Logger2.infoText(e);
            return null;
        }
    }

    @Override
    public String getReportName() {
        return super.getReportName();
    }
}
