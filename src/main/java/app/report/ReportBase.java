package app.report;

import org.json.JSONObject;

/**
 * Base of the reports: subclasses add their own fields to the object toJson returns. A report is
 * named after its class unless a subclass names it otherwise.
 */
public class ReportBase {

    public JSONObject toJson() {
        return new JSONObject();
    }

    public String getReportName() {
        return getClass().getSimpleName();
    }
}
