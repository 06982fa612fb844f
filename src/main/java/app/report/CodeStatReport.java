/*
 * Report carrying a status code and two performance figures, serialized by adding them to the base
 * report's JSON.
 */
package app.report;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

public class CodeStatReport extends ReportBase {

    /**
     * Marks a perf figure that was never set; it is still written to the JSON as -1.
     */
    public static final long UNSET = -1L;

    public int code;
    public long perfCounts = UNSET;
    public long perfLatencies = UNSET;

    public static CodeStatReport create() {
        return new CodeStatReport();
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject toJson = super.toJson();
            // Returns null when the base yields no JSON or when a put fails.
            if (toJson == null) {
                return null;
            }
            toJson.put("code", this.code);
            toJson.put("perfCounts", this.perfCounts);
            toJson.put("perfLatencies", this.perfLatencies);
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
